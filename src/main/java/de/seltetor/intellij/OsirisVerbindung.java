/*
 * Keeps an application-wide WebSocket link from the IDE to a local Osiris server and retries while
 * no link exists. A timer task reads port, path and password from a JSON file in the user's home
 * and connects to 127.0.0.1. On success it sends a greeting with the plugin version, the IDE name
 * and build, and the open projects. Incoming text frames are joined, parsed as JSON and dispatched
 * by their "t" field to open a file, refresh files, start or stop runs, or run actions. Outgoing
 * messages are chained on one future so they leave in order, and any send failure, close or error
 * clears the socket so the timer reconnects.
 */
package de.seltetor.intellij;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intellij.ide.impl.ProjectUtil;
import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.notification.NotificationGroupManager;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ApplicationNamesInfo;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.project.ProjectManagerListener;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.concurrency.AppExecutorUtil;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Die WebSocket-Verbindung von IntelliJ zu Osiris.
 *
 * <p>Port, Pfad und Kennwort stehen in {@code ~/.osiris/intellij.json}.
 * Solange keine Verbindung besteht, wird alle drei Sekunden ein neuer
 * Versuch unternommen.
 */
@Service(Service.Level.APP)
public final class OsirisVerbindung implements Disposable {
  private static final Logger LOG = Logger.getInstance(OsirisVerbindung.class);
  static final Gson GSON = new Gson();

  /** Die ID dieses Plugins. */
  static final String PLUGIN_ID = "de.seltetor.intellij";

  /** Verbindet nur lokal, darum ohne Proxy. */
  private final HttpClient client =
      HttpClient.newBuilder()
          .proxy(HttpClient.Builder.NO_PROXY)
          .connectTimeout(Duration.ofSeconds(3))
          .build();

  /**
   * One thread, so checks never run in parallel; the connect callback runs elsewhere, which is why
   * the verbindet flag exists.
   */
  private final ScheduledExecutorService takt = AppExecutorUtil.createBoundedScheduledExecutorService("Osiris-Verbindung", 1);
  private final Laeufe laeufe = new Laeufe(this);

  /** Die offene Verbindung, oder {@code null} ohne Verbindung. */
  private volatile WebSocket socket;

  /**
   * True while a connect attempt is pending, so the next tick does not start a second one.
   */
  private volatile boolean verbindet;
  /**
   * Set by dispose; blocks new attempts and makes a socket that arrives late be aborted.
   */
  private volatile boolean beendet;
  /**
   * Makes the notification appear only on the first successful connection, not on every reconnect.
   */
  private volatile boolean schonGemeldet;
  /** hält die Reihenfolge der ausgehenden Nachrichten */
  private CompletableFuture<?> kette = CompletableFuture.completedFuture(null);

  public static OsirisVerbindung get() {
    return ApplicationManager.getApplication().getService(OsirisVerbindung.class);
  }

  public OsirisVerbindung() {
    // First check after one second, then three seconds after each check ends; a check returns at
    // once while connected.
    takt.scheduleWithFixedDelay(this::pruefe, 1, 3, TimeUnit.SECONDS);
    ApplicationManager.getApplication()
        .getMessageBus()
        .connect(this)
        .subscribe(
            ProjectManager.TOPIC,
            new ProjectManagerListener() {
              @Override
              public void projectClosed(@NotNull Project project) {
                // Keeps Osiris's project list current; without a connection sende drops the
                // message.
                sendeProjekte();
              }
            });
  }

  public boolean verbunden() {
    return socket != null;
  }

  private record Zugang(int port, String pfad, String kennwort) {
    @Nullable
    static Zugang lies() {
      var datei = Path.of(System.getProperty("user.home"), ".osiris", "intellij.json");
      try {
        if (!Files.isRegularFile(datei)) return null;
        var o =
            JsonParser.parseString(Files.readString(datei, StandardCharsets.UTF_8))
                .getAsJsonObject();
        int port = o.get("port").getAsInt();
        var pfad = o.has("pfad") ? o.get("pfad").getAsString() : "/api/intellij";
        var kennwort = o.get("kennwort").getAsString();
        if (port <= 0 || port > 65535 || kennwort.isEmpty() || !pfad.startsWith("/")) return null;
        return new Zugang(port, pfad, kennwort);
      } catch (Exception e) {
        return null;
      }
    }
  }

  private void pruefe() {
    // Skips when disposed, already connected or an attempt is still pending.
    if (beendet || socket != null || verbindet) return;
    var z = Zugang.lies();
    if (z == null) return;
    verbindet = true;
    try {
      client
          .newWebSocketBuilder()
          .header("x-osiris-kennwort", z.kennwort())
          .connectTimeout(Duration.ofSeconds(3))
          .buildAsync(URI.create("ws://127.0.0.1:" + z.port() + z.pfad()), new Hoerer())
          .whenComplete(
              (ws, fehler) -> {
                verbindet = false;
                if (fehler == null && ws != null) {
                  // Same lock as sende, so the new socket gets a fresh chain and its messages
                  // never wait behind sends of an old socket.
                  synchronized (this) {
                    socket = ws;
                    kette = CompletableFuture.completedFuture(null);
                  }
                  // Nach dem Setzen geprüft: entweder findet dispose diesen Socket, oder hier wird
                  // beendet gesehen und er geschlossen.
                  if (beendet) {
                    getrennt(ws);
                    ws.abort();
                    return;
                  }
                  hallo();
                  return;
                }
                // fehlgeschlagen: der nächste Takt versucht es erneut
              });
    } catch (IllegalArgumentException e) {
      // Ein Pfad, den URI nicht annimmt, oder ein Kennwort, das in keinem Header stehen darf:
      // wie ein Fehlschlag, der nächste Takt liest die Datei erneut.
      verbindet = false;
    }
  }

  /**
   * Die bestehende Verbindung verwerfen und sofort neu verbinden.
   */
  public void neu() {
    // Clearing before abort means the check queued below sees no connection, and the old socket's
    // onError or onClose no longer matches in getrennt.
    var ws = socket;
    socket = null;
    if (ws != null) ws.abort();
    takt.execute(this::pruefe);
  }

  /**
   * Clears only if the given socket is still current, so a late callback of an old socket cannot
   * drop a newer connection.
   */
  private void getrennt(WebSocket ws) {
    synchronized (this) {
      if (socket == ws) socket = null;
    }
  }

  private final class Hoerer implements WebSocket.Listener {
    /**
     * Collects the fragments of one message across onText calls until the last fragment arrives.
     */
    private final StringBuilder teil = new StringBuilder();

    @Override
    public void onOpen(WebSocket ws) {
      // Requests one message at a time; each onText requests the next, otherwise delivery would
      // stop.
      ws.request(1);
    }

    @Override
    public CompletionStage<?> onText(WebSocket ws, CharSequence daten, boolean letzter) {
      teil.append(daten);
      if (letzter) {
        var text = teil.toString();
        // Reset before parsing so a message that fails to parse does not corrupt the next one.
        teil.setLength(0);
        try {
          empfange(JsonParser.parseString(text).getAsJsonObject());
        } catch (Exception e) {
          LOG.debug("Osiris: Nachricht nicht verstanden", e);
        }
      }
      ws.request(1);
      // Null tells the WebSocket it may reuse daten at once, which holds because the text was
      // copied into teil.
      return null;
    }

    @Override
    public CompletionStage<?> onClose(WebSocket ws, int code, String grund) {
      getrennt(ws);
      return null;
    }

    @Override
    public void onError(WebSocket ws, Throwable fehler) {
      getrennt(ws);
    }
  }

  /** Sendet die Nachricht an Osiris, der Reihe nach hinter den vorigen; ohne Verbindung nichts. */
  public void sende(JsonObject nachricht) {
    // Serialised outside the lock to keep the critical section short.
    var text = GSON.toJson(nachricht);
    synchronized (this) {
      var ws = socket;
      // Without a connection the message is dropped, not queued.
      if (ws == null) return;
      // The WebSocket allows only one pending send, so each send waits for the previous one.
      // handle turns an earlier failure into null so later messages still go out, and a failed
      // send clears the socket.
      kette =
          kette
              .handle((a, b) -> null)
              .thenCompose(x -> ws.sendText(text, true))
              .exceptionally(
                  fehler -> {
                    getrennt(ws);
                    return null;
                  });
    }
  }

  private void hallo() {
    var o = new JsonObject();
    o.addProperty("t", "hallo");
    IdeaPluginDescriptor plugin =
        PluginManagerCore.getPlugin(
            PluginId.getId(PLUGIN_ID));
    // Empty string if the plugin descriptor is not found.
    o.addProperty("version", plugin != null ? plugin.getVersion() : "");
    var ide = new JsonObject();
    ide.addProperty("name", ApplicationNamesInfo.getInstance().getFullProductName());
    ide.addProperty("build", ApplicationInfo.getInstance().getBuild().asString());
    o.add("ide", ide);
    o.add("projekte", projekte());
    sende(o);
    // nach dem Verbinden den Stand aller offenen Projekte nachsenden
    ApplicationManager.getApplication().invokeLater(() -> {
      for (var project : ProjectManager.getInstance().getOpenProjects()) {
        if (!project.isDisposed()) project.getService(ProjektBeobachter.class).sendeStand();
      }
    });
    if (!schonGemeldet) {
      schonGemeldet = true;
      NotificationGroupManager.getInstance()
          .getNotificationGroup("Osiris")
          .createNotification(
              "Mit Osiris verbunden",
              "Die Werkbank in Osiris folgt jetzt diesem IntelliJ.",
              NotificationType.INFORMATION)
          .notify(null);
    }
  }

  void sendeProjekte() {
    var o = new JsonObject();
    o.addProperty("t", "projekte");
    o.add("projekte", projekte());
    sende(o);
  }

  /**
   * Projects that are disposed or have no base path are left out; each entry carries name and
   * pfad.
   */
  private static JsonArray projekte() {
    var liste = new JsonArray();
    for (var project : ProjectManager.getInstance().getOpenProjects()) {
      if (project.isDisposed() || project.getBasePath() == null) continue;
      var e = new JsonObject();
      e.addProperty("name", project.getName());
      e.addProperty("pfad", project.getBasePath());
      liste.add(e);
    }
    return liste;
  }

  private void empfange(JsonObject n) {
    // Messages without a primitive "t" are ignored, and unknown types fall through to default.
    var t = text(n, "t");
    if (t == null) return;
    switch (t) {
      case "oeffne" ->
        oeffne(text(n, "datei"), zahl(n, "zeile"), zahl(n, "spalte"));
      case "aktualisiere" ->
        aktualisiere(n.getAsJsonArray("dateien"));
      case "lauf" -> laeufe.starte(n);
      case "aktion" -> Aktionen.fuehreAus(this, n);
      case "stopp" -> laeufe.stoppe(text(n, "id"));
      default -> {}
    }
  }

  /**
   * Line and column arrive 1-based and are turned 0-based and clamped: zeile 12, spalte 5 becomes
   * 11, 4, and a missing value (zahl gives 0) becomes 0.
   */
  private void oeffne(@Nullable String datei, int zeile, int spalte) {
    if (datei == null) return;
    ApplicationManager.getApplication().invokeLater(() -> {
      // Refreshing lookup so a file created outside the IDE is still found; VFS access and
      // navigation happen on the UI thread.
      VirtualFile vf = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(Path.of(datei));
      if (vf == null) return;
      var p = projektFuer(vf.getPath());
      if (p == null) return; // außerhalb der geöffneten Projekte: kein Sprung
      new OpenFileDescriptor(p, vf, Math.max(0, zeile - 1), Math.max(0, spalte - 1))
          .navigate(true);
      ProjectUtil.focusProjectWindow(p, true);
    });
  }

  /**
   * Refreshes each path and its parent directory, so created or deleted files also show up in the
   * directory listing; entries that are not strings or not valid paths are skipped.
   */
  private void aktualisiere(@Nullable JsonArray dateien) {
    if (dateien == null) return;
    List<Path> pfade = new ArrayList<>();
    for (JsonElement e : dateien) {
      try {
        Path p = Path.of(e.getAsString());
        pfade.add(p);
        if (p.getParent() != null) pfade.add(p.getParent());
      } catch (Exception ignored) {
      }
    }
    if (!pfade.isEmpty()) {
      // Asynchronous and non-recursive, with no completion callback.
      LocalFileSystem.getInstance().refreshNioFiles(pfade, true, false, null);
    }
  }

  /** Das offene Projekt, das den Pfad enthält — bei mehreren das mit dem längsten Basispfad. */
  @Nullable
  static Project projektFuer(@Nullable String pfad) {
    if (pfad == null) return null;
    var p = pfad.replace('\\', '/');
    Project bestes = null;
    int laenge = -1;
    for (var kandidat : ProjectManager.getInstance().getOpenProjects()) {
      var basis = kandidat.getBasePath();
      if (kandidat.isDisposed() || basis == null) continue;
      basis = basis.replace('\\', '/');
      boolean drin = p.equals(basis) || p.startsWith(basis.endsWith("/") ? basis : basis + "/");
      if (drin && basis.length() > laenge) {
        bestes = kandidat;
        laenge = basis.length();
      }
    }
    return bestes;
  }

  @Nullable
  static String text(JsonObject o, String k) {
    var e = o.get(k);
    return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
  }

  /**
   * Missing, non-primitive or non-numeric values all give 0.
   */
  static int zahl(JsonObject o, String k) {
    try {
      var e = o.get(k);
      return e != null && e.isJsonPrimitive() ? e.getAsInt() : 0;
    } catch (Exception e) {
      return 0;
    }
  }

  @Override
  public void dispose() {
    // Set first so a connect finishing concurrently sees it and aborts its socket instead of
    // keeping it.
    beendet = true;
    laeufe.alleLoesen();
    var ws = socket;
    socket = null;
    // Close failures are ignored; the socket is already cleared.
    if (ws != null) ws.sendClose(WebSocket.NORMAL_CLOSURE, "IntelliJ beendet").exceptionally(x -> null);
    // Stops the timer so no further connect attempts are made.
    takt.shutdownNow();
  }
}
