/*
 * Starts runs inside IntelliJ for the connected peer and streams their progress back as
 * "lauf-start", "lauf" and "lauf-ende" messages over the shared OsirisVerbindung. starte resolves
 * the project on the UI thread. It then either compiles through CompilerManager, or builds or
 * looks up run settings and hands them to fuehreAus, which subscribes to execution events before
 * launching. The wartend map holds the bus connection of each id still waiting for its process,
 * and loese lets only the first of the listener, the 60-second timer or the error path claim it. A
 * claimed process moves into laufend, where stoppe can destroy it until processTerminated reports
 * its exit code.
 */
package de.seltetor.intellij;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.intellij.execution.ExecutionListener;
import com.intellij.execution.ExecutionManager;
import com.intellij.execution.Executor;
import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.compiler.CompileStatusNotification;
import com.intellij.openapi.compiler.CompilerManager;
import com.intellij.openapi.compiler.CompilerMessage;
import com.intellij.openapi.compiler.CompilerMessageCategory;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.intellij.util.messages.MessageBusConnection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Läufe in IntelliJ: starten, mitlesen, beenden.
 *
 *  Gestartet wird über IntelliJ selbst; wir warten auf den zugehörigen Prozess und lesen seine
 *  Ausgabe mit. Kommt er nicht binnen 60 Sekunden, melden wir das, statt zu schweigen. */
final class Laeufe {

  /**
   * Every outgoing message of this class goes through this connection's sende.
   */
  private final OsirisVerbindung verbindung;
  /**
   * Maps a run id to its live process handler. Entries are added in begleite once the process is
   * claimed and removed on termination. It is a concurrent map because it is touched from process
   * and execution callbacks.
   */
  private final Map<String, ProcessHandler> laufend = new ConcurrentHashMap<>();
  /**
   * Maps a run id to the bus connection still listening for its process start. Removing an entry
   * through loese is the one-shot claim that decides whether the start or the timeout gets
   * reported.
   */
  private final Map<String, MessageBusConnection> wartend = new ConcurrentHashMap<>();

  Laeufe(OsirisVerbindung verbindung) {
    this.verbindung = verbindung;
  }

  /**
   * A request without id or art is dropped without any reply, since there is no id to report an
   * end to.
   */
  void starte(JsonObject n) {
    String id = OsirisVerbindung.text(n, "id");
    String art = OsirisVerbindung.text(n, "art"); // "maven" | "gradle" | "konfiguration" | "bauen" | "neu-bauen"
    if (id == null || art == null) return;
    boolean debug = n.has("debug") && n.get("debug").getAsBoolean();
    List<String> ziele = liste(n, "ziele");
    String konfiguration = OsirisVerbindung.text(n, "konfiguration");
    String projektPfad = OsirisVerbindung.text(n, "projekt");
    String ordner = OsirisVerbindung.text(n, "ordner");
    // A missing or non-object "optionen" becomes an empty object, so the Maven and Gradle builders
    // always receive one.
    JsonObject optionen = n.has("optionen") && n.get("optionen").isJsonObject() ? n.getAsJsonObject("optionen") : new JsonObject();

    // Starten gehört in den UI-Thread.
    ApplicationManager.getApplication().invokeLater(() -> {
      Project project = OsirisVerbindung.projektFuer(projektPfad != null ? projektPfad : ordner);
      if (project == null || project.isDisposed()) { ende(id, null, "Das Projekt ist in IntelliJ nicht offen."); return; }
      String arbeitsordner = ordner != null ? ordner : project.getBasePath();
      try {
        // Build requests bypass run settings and the waiting machinery entirely; baue reports
        // start and end itself.
        if ("bauen".equals(art) || "neu-bauen".equals(art)) {
          baue(project, id, "neu-bauen".equals(art));
          return;
        }
        RunnerAndConfigurationSettings einstellungen = switch (art) {
          case "maven" -> MavenLauf.einstellungen(project, arbeitsordner, ziele, optionen);
          case "gradle" -> GradleLauf.einstellungen(project, arbeitsordner, ziele, optionen);
          case "konfiguration" -> konfiguration(project, konfiguration);
          default -> null;
        };
        // Unknown art values reach the default branch and end up here with a message.
        if (einstellungen == null) { ende(id, null, "Nichts zum Ausführen gefunden."); return; }
        fuehreAus(project, id, einstellungen, debug);
      } catch (Throwable fehler) {
        // Scheitert das Starten, melden wir es, statt wortlos zu verstummen.
        loese(id);
        // loese drops any connection registered before the failure, so the 60-second timer later
        // finds nothing and does not send a second end.
        ende(id, null, "Nicht gestartet: " + fehler.getMessage());
      }
    });
  }

  @Nullable
  static RunnerAndConfigurationSettings konfiguration(Project project, @Nullable String kennung) {
    if (kennung == null) return null;
    for (RunnerAndConfigurationSettings s : RunManager.getInstance(project).getAllSettings()) {
      if (kennung.equals(s.getUniqueID())) return s;
    }
    return null;
  }

  /** Startet und beobachtet den gestarteten Prozess. Die IntelliJ-Rückmeldung erfolgt asynchron: wir finden
   *  ihn über den Lauf, der jetzt startet. Bleibt er aus, erklären wir es, statt zu schweigen. */
  private void fuehreAus(Project project, String id, RunnerAndConfigurationSettings einstellungen, boolean debug) {
    AtomicBoolean gefunden = new AtomicBoolean(false);
    // Parenting the connection to the ProjektBeobachter service disposes it along with that
    // service even if no start or timeout ever resolves it.
    MessageBusConnection bus = project.getMessageBus().connect(project.getService(ProjektBeobachter.class));
    wartend.put(id, bus);
    bus.subscribe(ExecutionManager.EXECUTION_TOPIC, new ExecutionListener() {
      @Override
      public void processStarted(@NotNull String executorId, @NotNull ExecutionEnvironment env, @NotNull ProcessHandler handler) {
        // Only the first matching start is claimed, and only while the id still waits; later or
        // unrelated runs, and a start after the timeout has reported, are ignored.
        if (gefunden.get() || !gehoertDazu(env, einstellungen)) return;
        gefunden.set(true);
        // loese is true only if the id was still waiting. If the timer already reported failure,
        // the late process is not followed.
        if (loese(id)) begleite(id, einstellungen.getName(), handler);
      }
    });
    // When the listener has already set gefunden, nothing happens. Otherwise loese guards against
    // reporting an id that was already claimed or released.
    AppExecutorUtil.getAppScheduledExecutorService().schedule(() -> {
      if (!gefunden.get() && loese(id)) ende(id, null, "IntelliJ hat den Lauf nicht gestartet.");
    }, 60, TimeUnit.SECONDS);

    Executor ausfuehrer = debug ? DefaultDebugExecutor.getDebugExecutorInstance()
            : DefaultRunExecutor.getRunExecutorInstance();
    // Launching comes last so the listener above is already subscribed when IntelliJ fires
    // processStarted.
    ProgramRunnerUtil.executeConfiguration(einstellungen, ausfuehrer);
  }

  /** Der Lauf, der jetzt startet, ist unserer? Wir erkennen ihn an der Identität der Einstellungen,
   *  sonst am Namen und am Typ. */
  private static boolean gehoertDazu(ExecutionEnvironment env, RunnerAndConfigurationSettings einstellungen) {
    // Identity wins first. Otherwise any settings with the same name and the same type id are
    // accepted as ours.
    RunnerAndConfigurationSettings s = env.getRunnerAndConfigurationSettings();
    if (s == einstellungen) return true;
    return s != null
            && s.getName().equals(einstellungen.getName())
            && s.getType().getId().equals(einstellungen.getType().getId());
  }

  private void baue(Project project, String id, boolean neu) {
    JsonObject start = new JsonObject();
    start.addProperty("t", "lauf-start");
    start.addProperty("id", id);
    start.addProperty("name", neu ? "Rebuild Project" : "Build Project");
    verbindung.sende(start);

    // Die Compiler-Meldungen gehen als Textzeilen zurück.
    text(id, (neu ? "Rebuild" : "Build") + " in IntelliJ gestartet …\n", false);
    // Errors are listed before warnings, each line prefixed by its category and, when known, file
    // path and line.
    CompileStatusNotification fertig = (abgebrochen, fehler, warnungen, kontext) -> {
      List<CompilerMessage> meldungen = new ArrayList<>();
      meldungen.addAll(List.of(kontext.getMessages(CompilerMessageCategory.ERROR)));
      meldungen.addAll(List.of(kontext.getMessages(CompilerMessageCategory.WARNING)));
      StringBuilder aus = new StringBuilder();
      for (CompilerMessage m : meldungen) {
        String ort = m.getVirtualFile() != null ? m.getVirtualFile().getPath() : "";
        if (m.getNavigatable() instanceof OpenFileDescriptor d && d.getLine() >= 0) ort += ":" + (d.getLine() + 1);
        aus.append(m.getCategory() == CompilerMessageCategory.ERROR ? "FEHLER " : "WARNUNG ")
                .append(ort.isEmpty() ? "" : ort + "  ").append(m.getMessage()).append('\n');
      }
      // For example, two errors and one warning give "Fertig: 2 Fehler, 1 Warnungen."
      aus.append(abgebrochen ? "Abgebrochen." : "Fertig: " + fehler + " Fehler, " + warnungen + " Warnungen.").append('\n');
      text(id, aus.toString(), fehler > 0);
      // An aborted build ends with text and no code. Otherwise the code is 1 when any error
      // occurred and 0 when none did.
      if (abgebrochen) ende(id, null, "abgebrochen"); else ende(id, fehler > 0 ? 1 : 0, null);
    };
    if (neu) CompilerManager.getInstance(project).rebuild(fertig);
    else CompilerManager.getInstance(project).make(fertig);
  }

  private void begleite(String id, String name, ProcessHandler handler) {
    // The handler is registered before the start message goes out, so a stop request arriving
    // right after "lauf-start" finds it.
    laufend.put(id, handler);
    JsonObject start = new JsonObject();
    start.addProperty("t", "lauf-start");
    start.addProperty("id", id);
    start.addProperty("name", name);
    verbindung.sende(start);

    handler.addProcessListener(new ProcessAdapter() {
      @Override
      public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
        // Leere Systemzeilen fallen weg; Text aus dem Fehlerstrom wird als Fehler gekennzeichnet.
        if (outputType == ProcessOutputTypes.SYSTEM && event.getText().isBlank()) return;
        // Non-blank system text is passed on as ordinary output; only STDERR is marked as an
        // error.
        text(id, event.getText(), outputType == ProcessOutputTypes.STDERR);
      }

      @Override
      public void processTerminated(@NotNull ProcessEvent event) {
        // The handler is removed before reporting the end, so a later stoppe for this id does
        // nothing.
        laufend.remove(id);
        ende(id, event.getExitCode(), null);
      }
    });
  }

  private void text(String id, String text, boolean fehler) {
    JsonObject o = new JsonObject();
    o.addProperty("t", "lauf");
    o.addProperty("id", id);
    o.addProperty("text", text);
    o.addProperty("art", fehler ? "fehler" : "aus");
    verbindung.sende(o);
  }

  /**
   * Only claimed, still-running processes can be stopped. Ids that are still waiting, builds, and
   * unknown ids are ignored.
   */
  void stoppe(@Nullable String id) {
    if (id == null) return;
    ProcessHandler handler = laufend.get(id);
    if (handler != null) handler.destroyProcess();
  }

  /**
   * Returns true only to the caller that actually removed the entry, which makes it the single
   * gate between listener, timer and the error path.
   */
  private boolean loese(String id) {
    MessageBusConnection bus = wartend.remove(id);
    if (bus == null) return false;
    bus.disconnect();
    return true;
  }

  /**
   * Released ids get no "lauf-ende": their timers later find no entry and stay silent.
   */
  void alleLoesen() {
    for (String id : wartend.keySet()) loese(id);
  }

  /**
   * Code and text are each optional and are left out of the message when null.
   */
  private void ende(String id, @Nullable Integer code, @Nullable String text) {
    JsonObject o = new JsonObject();
    o.addProperty("t", "lauf-ende");
    o.addProperty("id", id);
    if (code != null) o.addProperty("code", code);
    if (text != null) o.addProperty("text", text);
    verbindung.sende(o);
  }

  /**
   * A missing or non-array key yields an empty list. Each element is taken through getAsString.
   */
  static List<String> liste(JsonObject o, String k) {
    List<String> raus = new ArrayList<>();
    JsonElement e = o.get(k);
    if (e == null || !e.isJsonArray()) return raus;
    for (JsonElement x : e.getAsJsonArray()) raus.add(x.getAsString());
    return raus;
  }
}
