// Ersatz für Osiris (stand-in): WebSocket-Server auf 127.0.0.1 unter /api/intellij mit frischem Kennwort in ~/.osiris/intellij.json.
package ersatz;

import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Base64;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.WebSocketServer;

public final class Osiris extends WebSocketServer {
  private static final String PFAD = "/api/intellij";
  private final String kennwort;

  private Osiris(String kennwort) {
    super(new InetSocketAddress("127.0.0.1", 0));
    this.kennwort = kennwort;
  }

  public static void main(String[] args) throws Exception {
    byte[] zufall = new byte[24];
    new SecureRandom().nextBytes(zufall);
    Osiris o = new Osiris(Base64.getUrlEncoder().withoutPadding().encodeToString(zufall));
    o.start();
    BufferedReader ein = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
    for (String zeile; (zeile = ein.readLine()) != null; ) {
      if (zeile.isBlank()) continue;
      if (o.getConnections().isEmpty()) System.err.println("# keine IDE verbunden");
      o.broadcast(zeile);
    }
    o.stop(1000);
  }

  @Override
  public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket ws, Draft d, ClientHandshake anfrage)
      throws InvalidDataException {
    if (!PFAD.equals(anfrage.getResourceDescriptor()) || !kennwort.equals(anfrage.getFieldValue("x-osiris-kennwort"))) {
      System.err.println("# abgelehnt: falscher Pfad oder falsches Kennwort");
      throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "abgelehnt");
    }
    return super.onWebsocketHandshakeReceivedAsServer(ws, d, anfrage);
  }

  @Override
  public void onStart() {
    try {
      JsonObject z = new JsonObject();
      z.addProperty("port", getPort());
      z.addProperty("pfad", PFAD);
      z.addProperty("kennwort", kennwort);
      Path datei = Path.of(System.getProperty("user.home"), ".osiris", "intellij.json");
      Files.createDirectories(datei.getParent());
      Files.writeString(datei, z.toString());
      System.err.println("# Osiris-Ersatz auf 127.0.0.1:" + getPort() + PFAD + ", Zugang in " + datei);
    } catch (Exception e) {
      System.err.println("# intellij.json nicht schreibbar: " + e);
      System.exit(1);
    }
  }

  @Override public void onOpen(WebSocket ws, ClientHandshake h) { System.err.println("# IDE verbunden"); }

  @Override
  public void onClose(WebSocket ws, int code, String grund, boolean vonFern) {
    System.err.println("# Verbindung geschlossen: " + code + (grund == null || grund.isEmpty() ? "" : " " + grund));
  }

  @Override public void onMessage(WebSocket ws, String text) { System.out.println(text); }

  @Override public void onError(WebSocket ws, Exception e) { System.err.println("# Fehler: " + e); }
}
