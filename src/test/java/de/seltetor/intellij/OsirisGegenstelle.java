/*
 * A WebSocket server on a free loopback port that the bridge under test connects to. starte waits
 * until the server listens, writes the access file with its port, path and password, and asks
 * OsirisVerbindung to reconnect. The handshake hook accepts only that path and password. Incoming
 * JSON objects queue in eingang, which naechste drains. onOpen remembers the latest socket for
 * sende, and closes started by the client feed geschlossen.
 */
package de.seltetor.intellij;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.WebSocketServer;

/**
 * Testhilfe: eine Osiris-Gegenstelle auf 127.0.0.1 mit intellij.json unter einem Test-Home.
 * API: {@code try (var g = OsirisGegenstelle.starte()) { g.naechste("hallo"); g.sende("{\"t\":…}"); }};
 * naechste(t[, passt]) wartet höchstens 20 s auf die nächste Nachricht der Art t (frühere andere
 * werden übersprungen); geschlossen() wartet auf einen vom Client geschlossenen Socket; offen() zählt
 * angenommene Verbindungen; schreibeZugang(port, pfad, kennwort) schreibt intellij.json; HOME ist user.home.
 */
final class OsirisGegenstelle extends WebSocketServer implements AutoCloseable {
  /**
   * Set in the static initializer, so user.home points to a fresh temporary folder as soon as this
   * class is first used.
   */
  static final Path HOME;

  static {
    try {
      HOME = Files.createTempDirectory("osiris-home");
      System.setProperty("user.home", HOME.toString());
    } catch (Exception e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  /**
   * Each instance has its own password, so a client still holding an older access file is
   * rejected.
   */
  private final String kennwort = "test-" + System.nanoTime();
  private final LinkedBlockingQueue<JsonObject> eingang = new LinkedBlockingQueue<>();
  private final CountDownLatch bereit = new CountDownLatch(1);
  private final LinkedBlockingQueue<Integer> schluesse = new LinkedBlockingQueue<>();
  /**
   * Written on a server thread and read by the test thread, hence volatile; calling sende before
   * any connection throws NullPointerException.
   */
  private volatile WebSocket zuletzt;
  private final java.util.concurrent.atomic.AtomicInteger geoeffnet = new java.util.concurrent.atomic.AtomicInteger();

  /**
   * Port 0 lets the system choose a free port; getPort reports it only after the server has
   * started.
   */
  private OsirisGegenstelle() { super(new InetSocketAddress("127.0.0.1", 0)); }

  /** Startet, schreibt intellij.json und lässt OsirisVerbindung sofort neu verbinden. */
  static OsirisGegenstelle starte() throws Exception {
    var g = new OsirisGegenstelle();
    g.setReuseAddr(true);
    g.start();
    // onStart counts the latch down; waiting for it ensures getPort returns the bound port before
    // it is written.
    if (!g.bereit.await(10, TimeUnit.SECONDS)) throw new AssertionError("Gegenstelle startet nicht");
    g.schreibeZugang(g.getPort(), "/api/intellij", g.kennwort);
    OsirisVerbindung.get().neu();
    return g;
  }

  /** Schreibt ~/.osiris/intellij.json (unter HOME) mit diesen Werten. */
  static void schreibeZugang(int port, String pfad, String kennwort) throws Exception {
    // Sets user.home again so the file lands under HOME even if a test changed the property.
    System.setProperty("user.home", HOME.toString());
    Files.createDirectories(HOME.resolve(".osiris"));
    var o = new JsonObject();
    o.addProperty("port", port);
    o.addProperty("pfad", pfad);
    o.addProperty("kennwort", kennwort);
    Files.writeString(HOME.resolve(".osiris/intellij.json"), o.toString());
  }

  JsonObject naechste(String t) throws InterruptedException { return naechste(t, n -> true); }

  JsonObject naechste(String t, Predicate<JsonObject> passt) throws InterruptedException {
    // One 20 s deadline covers the whole search; messages that do not match are dropped and are
    // not requeued.
    long ende = System.currentTimeMillis() + 20_000;
    while (System.currentTimeMillis() < ende) {
      var n = eingang.poll(ende - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
      if (n != null && n.has("t") && t.equals(n.get("t").getAsString()) && passt.test(n)) return n;
    }
    throw new AssertionError("keine Nachricht " + t);
  }

  /** Wartet höchstens 10 s, bis ein Client seinen Socket schließt; gibt den Schlusscode. */
  int geschlossen() throws InterruptedException {
    Integer code = schluesse.poll(10, TimeUnit.SECONDS);
    if (code == null) throw new AssertionError("kein Schluss");
    return code;
  }

  int offen() { return geoeffnet.get(); }

  String kennwort() { return kennwort; }

  /** Sendet eine Zeile an den zuletzt verbundenen Client. */
  void sende(String json) { zuletzt.send(json); }

  @Override
  public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket ws, Draft d, ClientHandshake anfrage)
      throws InvalidDataException {
    // A wrong path or a missing or wrong x-osiris-kennwort header fails the handshake with policy
    // code 1008, so onOpen never runs and offen() does not count it.
    if (!"/api/intellij".equals(anfrage.getResourceDescriptor()) || !kennwort.equals(anfrage.getFieldValue("x-osiris-kennwort")))
      throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "abgelehnt");
    return super.onWebsocketHandshakeReceivedAsServer(ws, d, anfrage);
  }

  @Override public void onOpen(WebSocket ws, ClientHandshake h) {
    zuletzt = ws;
    geoeffnet.incrementAndGet();
  }

  /**
   * Only closes started by the client are queued; stopping the server adds nothing.
   */
  @Override public void onClose(WebSocket ws, int code, String grund, boolean vonFern) { if (vonFern) schluesse.add(code); }

  @Override public void onMessage(WebSocket ws, String text) { eingang.add(JsonParser.parseString(text).getAsJsonObject()); }

  @Override public void onError(WebSocket ws, Exception e) {}

  @Override public void onStart() { bereit.countDown(); }

  @Override
  public void close() throws InterruptedException { stop(1000); }
}
