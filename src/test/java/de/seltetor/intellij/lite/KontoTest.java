/*
 * Tests login, license linking and logout through page messages against an in-process HttpServer
 * that plays the account server, plus the response rules of OsirisKonto. The handler answers three
 * paths by request body and bearer header, records the license request body in lizenzKoerper and
 * gives 404 to any other path. auf points the settings at the server's loopback port and clears
 * email, name, cliPfad and the stored token, so each test begins logged out. weg supplies an
 * address with nothing listening, for the unreachable case.
 */
package de.seltetor.intellij.lite;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** B2–B5 über die Nachrichten der Seite gegen einen Kontoserver des Tests; die Regeln von OsirisKonto. */
class KontoTest {
  @TempDir Path tmp;
  HttpServer server;
  SeitenTreiber s;
  /**
   * volatile because the server's handler thread writes it and the test thread reads it.
   */
  volatile String lizenzKoerper;

  @BeforeEach
  void auf() throws Exception {
    System.setProperty("user.home", tmp.toString());
    // Port 0 lets the system pick a free port; the chosen port is read back from getAddress when
    // e.server is built.
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", x -> {
      String k = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), a = "{}";
      int st = 404;
      switch (x.getRequestURI().getPath()) {
        case "/api/konto/anmelden" -> {
          // Password pw succeeds, a body containing "viel" anywhere gives 429, and everything else
          // gives 401; only success carries token T1 and account data.
          st = k.contains("\"passwort\":\"pw\"") ? 200 : k.contains("\"viel\"") ? 429 : 401;
          if (st == 200) a = "{\"ok\":true,\"token\":\"T1\",\"konto\":{\"email\":\"a@b.de\",\"name\":\"Anna\"}}";
        }
        case "/api/konto/lizenzen" -> {
          // Only the exact header Bearer T1 is accepted; the empty zeilen list means an accepted
          // token has no active license, which the tests expect to lead to the lizenz view.
          st = "Bearer T1".equals(x.getRequestHeaders().getFirst("authorization")) ? 200 : 401;
          a = "{\"ok\":true,\"zeilen\":[]}";
        }
        case "/api/konto/lizenz" -> { lizenzKoerper = k; st = 403; a = "{\"ok\":false,\"grund\":\"abgelehnt\"}"; }
      }
      // a.length() counts chars, which equals the UTF-8 byte count here only because every reply
      // is ASCII.
      x.sendResponseHeaders(st, a.length());
      x.getResponseBody().write(a.getBytes(StandardCharsets.UTF_8));
      x.close();
    });
    server.start();
    var e = OsirisEinstellungen.stand();
    e.server = "http://127.0.0.1:" + server.getAddress().getPort();
    e.email = e.name = e.cliPfad = "";
    Geheim.merke(null);
  }

  @AfterEach
  void ab() throws Exception {
    if (s != null) s.schliesse();
    server.stop(0);
  }

  /**
   * Returns the first view the freshly opened page reports, which depends on the token stored
   * before opening.
   */
  private String oeffne() throws Exception {
    s = SeitenTreiber.oeffne(Files.createDirectories(tmp.resolve("p")));
    return ansicht().get("ansicht").getAsString();
  }

  private JsonObject ansicht() throws Exception { return s.warte("ansicht"); }

  /**
   * Waits for the next fehler message, checks through wo which form it belongs to and returns its
   * text.
   */
  private String fehler(String wo, String json) throws Exception {
    s.sende(json);
    JsonObject f = s.warte("fehler");
    assertEquals(wo, f.get("wo").getAsString());
    return f.get("text").getAsString();
  }

  /**
   * Binds a free loopback port and closes it at once, giving an address where connections are
   * refused unless something takes the port again.
   */
  private static String weg() throws Exception {
    try (ServerSocket z = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      return "http://127.0.0.1:" + z.getLocalPort();
    }
  }

  @Test
  void zugangWaehltDieAnsicht() throws Exception {
    assertEquals("anmelden", oeffne());
    Geheim.merke("alt");
    s.sende("{\"art\":\"start\"}");
    JsonObject a = ansicht();
    assertEquals("anmelden", a.get("ansicht").getAsString());
    assertTrue(a.get("hinweis").getAsString().contains("abgelaufen"));
    assertNull(Geheim.token());
    Geheim.merke("T1");
    s.sende("{\"art\":\"start\"}");
    assertEquals("lizenz", ansicht().get("ansicht").getAsString());
    OsirisEinstellungen.stand().server = weg();
    s.sende("{\"art\":\"start\"}");
    assertTrue(s.warte("hinweis").get("text").getAsString().contains("nicht erreichbar"));
    assertTrue(ansicht().get("ansicht").getAsString().matches("claude|haupt"));
    assertEquals("T1", Geheim.token());
  }

  @Test
  void anmelden() throws Exception {
    oeffne();
    assertEquals("Bitte E-Mail und Passwort eingeben.",
        fehler("anmelden", "{\"art\":\"anmelden\",\"email\":\" \",\"passwort\":\"pw\"}"));
    assertTrue(fehler("anmelden", "{\"art\":\"anmelden\",\"email\":\"a@b.de\",\"passwort\":\"x\"}").contains("stimmen nicht"));
    assertTrue(fehler("anmelden", "{\"art\":\"anmelden\",\"email\":\"a@b.de\",\"passwort\":\"viel\"}").contains("Zu viele"));
    s.sende("{\"art\":\"anmelden\",\"email\":\" a@b.de \",\"passwort\":\"pw\"}");
    JsonObject w = s.warte(m -> m.get("art").getAsString().equals("einstellungen")
        && m.getAsJsonObject("werte").get("name").getAsString().equals("Anna")).getAsJsonObject("werte");
    assertEquals("a@b.de", w.get("email").getAsString());
    assertEquals("lizenz", ansicht().get("ansicht").getAsString());
    assertEquals("T1", Geheim.token());
  }

  @Test
  void lizenzVerknuepfen() throws Exception {
    Geheim.merke("T1");
    assertEquals("lizenz", oeffne());
    assertTrue(fehler("lizenz", "{\"art\":\"lizenz\",\"nummer\":\" \"}").contains("Lizenznummer"));
    assertTrue(fehler("lizenz", "{\"art\":\"lizenz\",\"nummer\":\" ab-12 \"}").contains("(abgelehnt)"));
    assertTrue(lizenzKoerper.contains("\"nummer\":\"AB-12\""), lizenzKoerper);
    OsirisEinstellungen.stand().server = weg();
    assertTrue(fehler("lizenz", "{\"art\":\"lizenz\",\"nummer\":\"AB-12\"}").contains("nicht erreichbar"));
  }

  @Test
  void abmelden() throws Exception {
    Geheim.merke("T1");
    OsirisEinstellungen.stand().email = "a@b.de";
    assertEquals("lizenz", oeffne());
    s.sende("{\"art\":\"abmelden\"}");
    assertEquals("anmelden", ansicht().get("ansicht").getAsString());
    assertNull(Geheim.token());
    assertEquals("", OsirisEinstellungen.stand().email);
  }

  @Test
  void antwortRegeln() {
    assertTrue(a(200, "{\"ok\":true}").ok());
    assertFalse(a(500, "{\"ok\":true}").ok());
    assertFalse(a(200, "{}").ok());
    assertEquals("gesperrt", a(401, "{\"grund\":\"gesperrt\"}").grund());
    assertEquals("fehlgeschlagen", a(500, "{}").grund());
    assertFalse(OsirisKonto.hatAktive(a(401, "{\"ok\":true,\"zeilen\":[{\"status\":\"aktiv\"}]}")));
    assertFalse(OsirisKonto.hatAktive(a(200, "{\"ok\":true,\"zeilen\":[1,{\"status\":\"alt\"}]}")));
    assertTrue(OsirisKonto.hatAktive(a(200, "{\"ok\":true,\"zeilen\":[1,{\"status\":\"aktiv\"}]}")));
  }

  private static OsirisKonto.Antwort a(int status, String json) {
    return new OsirisKonto.Antwort(status, JsonParser.parseString(json).getAsJsonObject());
  }
}
