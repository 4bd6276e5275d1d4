/*
 * Drives the page end to end against a scripted Claude command. Each test points
 * OsirisEinstellungen.stand().cliPfad at a small shell script under the temp home, sends page
 * messages through SeitenTreiber and waits for the page's replies. The helpers build on one
 * another: sende posts a senden message, and zeile waits for a claude message whose raw line
 * contains a marker and parses that line as JSON. ergebnis then takes the result line and waits
 * for claudeEnde, so the next request starts only after the run has ended. Settings are changed in
 * place through OsirisEinstellungen.stand(), so auf sets model, mode and ultrabrain before every
 * test.
 */
package de.seltetor.intellij.lite;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** B6–B8 und B14 über die Seite mit dem Claude-Ersatz stubs/bin/claude (HOME = tmp); ClaudeCli.finde/pruefe. */
class ClaudeTest {
  @TempDir Path tmp;
  SeitenTreiber s;

  @BeforeEach
  void auf() throws Exception {
    // Pointing user.home at the temp folder puts home-relative lookups in this test's own folder,
    // such as the .local/bin/claude that findeUndPruefe expects ClaudeCli.finde to discover.
    System.setProperty("user.home", tmp.toString());
    var e = OsirisEinstellungen.stand();
    // The wrapper sets HOME for the child process too and forwards every argument with "$@", so
    // the page runs stubs/bin/claude through the configured path.
    e.cliPfad = skript("claude", "HOME='" + tmp + "' exec '" + Path.of("stubs/bin/claude").toAbsolutePath() + "' \"$@\"");
    e.modell = "sonnet";
    e.modus = "acceptEdits";
    e.ultrabrain = "";
    // Opens the page on folder p under tmp; the following warte takes the first view message off
    // the queue, so later waits see only fresh ones.
    s = SeitenTreiber.oeffne(Files.createDirectories(tmp.resolve("p")));
    s.warte("ansicht");
  }

  @AfterEach
  void ab() throws Exception { if (s != null) s.schliesse(); }

  /**
   * Creates parent folders first so nested names such as .local/bin/claude work, marks the script
   * executable and returns its path for use as cliPfad.
   */
  private String skript(String name, String rumpf) throws Exception {
    Path p = tmp.resolve(name);
    Files.createDirectories(p.getParent());
    Files.writeString(p, "#!/bin/sh\n" + rumpf + "\n");
    p.toFile().setExecutable(true);
    return p.toString();
  }

  /**
   * The text is spliced into JSON unescaped, so callers pass only text without quotes or
   * backslashes.
   */
  private void sende(String text, String chat) throws Exception {
    s.sende("{\"art\":\"senden\",\"text\":\"" + text + "\",\"chat\":\"" + chat + "\"}");
  }

  private JsonObject zeile(String typ) throws Exception {
    // Matching is done on the raw line text before parsing, so typ may be any fragment; the first
    // matching message not yet taken wins.
    JsonObject m = s.warte(o -> o.get("art").getAsString().equals("claude") && o.get("zeile").getAsString().contains(typ));
    return JsonParser.parseString(m.get("zeile").getAsString()).getAsJsonObject();
  }

  private String ergebnis() throws Exception {
    // Waiting for claudeEnde after the result keeps this run's end message from being matched by a
    // later step.
    String r = zeile("\"type\":\"result\"").get("result").getAsString();
    s.warte("claudeEnde");
    return r;
  }

  private JsonArray chats(int n) throws Exception {
    // Waits for a chats list of exactly n entries; lists of other sizes stay in the driver's queue
    // rather than being consumed.
    return s.warte(m -> m.get("art").getAsString().equals("chats") && m.getAsJsonArray("liste").size() == n).getAsJsonArray("liste");
  }

  @Test
  void pruefenZeigtDenStand() throws Exception {
    s.sende("{\"art\":\"claudePruefen\"}");
    JsonObject a = s.warte("ansicht");
    assertEquals("claude", a.get("ansicht").getAsString());
    assertEquals("abgemeldet", a.get("grund").getAsString());
    assertEquals("claude auth login", a.get("befehl").getAsString());
    assertEquals(0, new ProcessBuilder(OsirisEinstellungen.stand().cliPfad, "auth", "login").start().waitFor());
    s.sende("{\"art\":\"claudePruefen\"}");
    a = s.warte("ansicht");
    assertEquals("haupt", a.get("ansicht").getAsString());
    assertEquals("stand-in", a.get("weg").getAsString());
  }

  @Test
  void antwortStroemtEinzelnUndHaeltAn() throws Exception {
    sende("Hallo", "");
    s.warte("claudeStart");
    zeile("\"init\"");
    long t = System.currentTimeMillis();
    sende("Noch was", "");
    assertTrue(s.warte("fehler").get("text").getAsString().contains("arbeitet noch"));
    assertTrue(ergebnis().endsWith("„Hallo“"));
    assertTrue(System.currentTimeMillis() - t > 300, "kam nicht nach und nach");
    sende("Hallo " + "und so weiter ".repeat(40), "");
    zeile("\"init\"");
    // The stop is sent right after the init line, while the run has not ended; claudeEnde must
    // report gestoppt and the message area must show angehalten.
    s.sende("{\"art\":\"stopp\"}");
    assertTrue(s.warte("claudeEnde").get("gestoppt").getAsBoolean());
    assertTrue(s.text("#nachrichten").contains("angehalten"));
    // The failing script writes to stderr and exits with 2; claudeEnde must carry that exit code
    // and the stderr text as fehler.
    OsirisEinstellungen.stand().cliPfad = skript("kaputt", "echo 'kein Netz' >&2; exit 2");
    sende("Hallo", "");
    JsonObject e = s.warte("claudeEnde");
    assertEquals(2, e.get("code").getAsInt());
    assertEquals("kein Netz", e.get("fehler").getAsString());
  }

  @Test
  void argumenteMitRueckfall() throws Exception {
    var e = OsirisEinstellungen.stand();
    e.modell = "opus";
    e.modus = "plan";
    e.ultrabrainKontext = true;
    e.ultrabrain = Files.createDirectories(tmp.resolve("ub")).toString();
    sende("eins", "");
    assertTrue(ergebnis().startsWith("Ersatz-Antwort mit Modell opus, Modus plan, neue Sitzung, Ordner " + e.ultrabrain + "."));
    e.modell = "gpt";
    e.modus = "alles";
    e.ultrabrain = tmp.resolve("fehlt").toString();
    sende("zwei", "../abcdef01");
    assertTrue(ergebnis().startsWith("Ersatz-Antwort mit Modell sonnet, Modus acceptEdits, neue Sitzung. "));
  }

  @Test
  void chatsMerkenLadenVergessen() throws Exception {
    s.tippe("#eingabe", "Erste Frage");
    s.klicke("#senden");
    ergebnis();
    JsonObject c = chats(1).get(0).getAsJsonObject();
    assertEquals("Erste Frage", c.get("titel").getAsString());
    String id = c.get("id").getAsString();
    s.tippe("#eingabe", "Zweite Frage");
    s.klicke("#senden");
    assertTrue(ergebnis().contains("Sitzung " + id + " fortgesetzt"));
    s.klicke("#neu");
    s.tippe("#eingabe", "Andere");
    s.klicke("#senden");
    ergebnis();
    JsonArray l = chats(2);
    assertEquals("Andere", l.get(0).getAsJsonObject().get("titel").getAsString());
    s.sende("{\"art\":\"chatLaden\",\"id\":\"" + id + "\"}");
    JsonArray z = s.warte("verlauf").getAsJsonArray("zeilen");
    assertEquals(4, z.size());
    assertTrue(z.get(2).getAsString().contains("\"content\":\"Zweite Frage\""));
    s.sende("{\"art\":\"chatVergessen\",\"id\":\"" + id + "\"}");
    assertNotEquals(id, chats(1).get(0).getAsJsonObject().get("id").getAsString());
  }

  @Test
  void schliessenHaeltClaudeAn() throws Exception {
    // Finds the running fake as a descendant process whose command line contains ersatz.Claude,
    // closes the page and requires that process to exit within five seconds. s is cleared so ab
    // does not close the page twice.
    sende("Hallo " + "und so weiter ".repeat(40), "");
    zeile("text_delta");
    ProcessHandle p = ProcessHandle.current().descendants()
        .filter(h -> h.info().commandLine().orElse("").contains("ersatz.Claude")).findFirst().orElseThrow();
    s.schliesse();
    s = null;
    p.onExit().get(5, TimeUnit.SECONDS);
  }

  @Test
  void findeUndPruefe() throws Exception {
    var e = OsirisEinstellungen.stand();
    String bekannt = skript(".local/bin/claude", "echo kein json");
    e.cliPfad = tmp.resolve("fehlt").toString();
    assertEquals(bekannt, ClaudeCli.finde());
    assertEquals(new ClaudeCli.Stand(true, "", "", bekannt), ClaudeCli.pruefe());
    skript(".local/bin/claude", "echo kein json; exit 3");
    assertEquals(new ClaudeCli.Stand(false, "abgemeldet", "", bekannt), ClaudeCli.pruefe());
    e.cliPfad = skript("eigen", "echo '{\"loggedIn\":false,\"authMethod\":\"x\"}'");
    assertEquals(new ClaudeCli.Stand(false, "abgemeldet", "x", e.cliPfad), ClaudeCli.pruefe());
    Files.delete(Path.of(bekannt));
    e.cliPfad = "";
    if (ClaudeCli.finde() == null) assertEquals(new ClaudeCli.Stand(false, "cli-fehlt", "", ""), ClaudeCli.pruefe());
  }
}
