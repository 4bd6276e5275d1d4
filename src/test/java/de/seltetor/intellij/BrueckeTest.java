/*
 * Integration tests for the bridge between the IDE plugin and a test-side Osiris peer: each test
 * opens projects on disk, starts the plugin on them, then drives the IDE or sends JSON to the peer
 * and reads back the messages the plugin sends. The peer `g` is always opened in
 * try-with-resources so it closes after each test. Projects are tracked in `offen` and closed
 * after every test. All editor and document changes run on the Swing event thread through
 * `aufEdt`.
 */
package de.seltetor.intellij;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.vfs.VirtualFile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import ersatz.Ide;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Die Brücken-Jobs A1–A5, A13–A17: Projekte wie vom Starter geöffnet, Osiris als Gegenstelle des Tests. */
class BrueckeTest {
  /**
   * Projects opened by `projekt`; JUnit's default per-method instance means each test starts with
   * an empty list.
   */
  private final List<Project> offen = new ArrayList<>();

  /** Ein Projektordner mit den Dateien (Name, Inhalt, …), geöffnet und gestartet wie vom Starter. */
  private Project projekt(String... dateien) throws Exception {
    Path ordner = Files.createTempDirectory(OsirisGegenstelle.HOME, "proj");
    // `dateien` holds name/content pairs, so an odd count fails on `dateien[i + 1]`;
    // `projekt("a.txt", "eins")` writes one file.
    for (int i = 0; i < dateien.length; i += 2) {
      // Creates parent folders so nested names such as "src/A.java" can be written.
      Files.createDirectories(ordner.resolve(dateien[i]).getParent());
      Files.writeString(ordner.resolve(dateien[i]), dateien[i + 1]);
    }
    Project p = ProjectManager.getInstance().oeffne(ordner);
    // Recorded before `Ide.starte`, so the project is still closed after the test if starting
    // throws.
    offen.add(p);
    Ide.starte(p);
    return p;
  }

  /**
   * Resolves `name` against the project folder without checking that the file exists.
   */
  private static VirtualFile datei(Project p, String name) { return new VirtualFile(Path.of(p.getBasePath(), name)); }

  /**
   * `invokeAndWait` blocks until the runnable has finished on the event thread, so the caller sees
   * its effects.
   */
  private static void aufEdt(Runnable r) throws Exception { SwingUtilities.invokeAndWait(r); }

  private static Document oeffne(Project p, String name) throws Exception {
    // A one-element array lets the lambda hand the document back to the caller.
    Document[] d = new Document[1];
    aufEdt(() -> d[0] = FileEditorManager.getInstance(p).oeffne(datei(p, name)).getEditor().getDocument());
    return d[0];
  }

  /**
   * Searches the serialized `projekte` array for the quoted base path, so a path that is only a
   * prefix of another does not match.
   */
  private static boolean nennt(JsonObject n, Project p) { return n.getAsJsonArray("projekte").toString().contains("\"" + p.getBasePath() + "\""); }

  @AfterEach
  void schliesse() { offen.forEach(ProjectManager.getInstance()::schliesse); }

  @Test
  void startStartetBeobachterUndVerbindung() throws Exception {
    // The peer starts before the project, so its first message is `hallo` and the project arrives
    // in a later `projekte` message.
    try (var g = OsirisGegenstelle.starte()) {
      g.naechste("hallo");
      Project p = projekt("a.txt", "eins");
      assertTrue(nennt(g.naechste("projekte"), p));
      oeffne(p, "a.txt");
      assertEquals(datei(p, "a.txt").getPath(), g.naechste("editor").get("datei").getAsString());
    }
  }

  @Test
  void a1HalloMitVersionUndStandNurMitRichtigemKennwort() throws Exception {
    // Here the project exists before the peer, so `hallo` already names it.
    Project p = projekt("pom.xml", "<project/>");
    try (var g = OsirisGegenstelle.starte()) {
      JsonObject hallo = g.naechste("hallo");
      assertEquals("1.0.0", hallo.get("version").getAsString());
      assertFalse(hallo.getAsJsonObject("ide").get("name").getAsString().isEmpty());
      assertTrue(nennt(hallo, p));
      g.naechste("konfigurationen", n -> n.get("projekt").getAsString().equals(p.getBasePath()));
      // Writes a wrong password for this port and path, so the next connection attempt must be
      // rejected.
      OsirisGegenstelle.schreibeZugang(g.getPort(), "/api/intellij", "falsch");
      // If the peer's count is unchanged four seconds after reconnecting, the rejected attempt
      // stayed unaccepted, and the client must also report itself as not connected.
      int vorher = g.offen();
      OsirisVerbindung.get().neu();
      Thread.sleep(4000);
      assertEquals(vorher, g.offen());
      assertFalse(OsirisVerbindung.get().verbunden());
    }
  }

  @Test
  void a2NeuVerbindenVerbindetSofort() throws Exception {
    try (var g = OsirisGegenstelle.starte()) {
      g.naechste("hallo");
      long start = System.currentTimeMillis();
      new NeuVerbinden().actionPerformed(null);
      g.naechste("hallo");
      // Under 2.5 seconds means the action reconnects at once, and the peer's count of 2 shows a
      // second connection was made.
      assertTrue(System.currentTimeMillis() - start < 2500);
      assertEquals(2, g.offen());
    }
  }

  @Test
  void a3ProjekteBeimStartUndBeimSchliessen() throws Exception {
    try (var g = OsirisGegenstelle.starte()) {
      g.naechste("hallo");
      Project p = projekt();
      Project q = projekt();
      // Waits for the message that already contains `q`, then checks that `p` is still listed;
      // after closing `q`, the first message without `q` must keep `p`.
      assertTrue(nennt(g.naechste("projekte", n -> nennt(n, q)), p));
      ProjectManager.getInstance().schliesse(q);
      assertTrue(nennt(g.naechste("projekte", n -> !nennt(n, q)), p));
    }
  }

  @Test
  void a4OeffneSpringtImProjektDerDatei() throws Exception {
    Project p = projekt("a.txt", "x");
    Project q = projekt("b.txt", "eins\nzwei zwei\n");
    try (var g = OsirisGegenstelle.starte()) {
      g.naechste("hallo");
      g.sende("{\"t\":\"oeffne\",\"datei\":\"" + datei(q, "b.txt").getPath() + "\",\"zeile\":2,\"spalte\":3}");
      JsonObject e = g.naechste("editor");
      assertEquals(datei(q, "b.txt").getPath(), e.get("datei").getAsString());
      assertEquals(2, e.get("zeile").getAsInt());
      assertEquals(3, e.get("spalte").getAsInt());
      // The file opens only in `q`, the project whose folder holds it, and not in `p`.
      assertTrue(FileEditorManager.getInstance(q).isFileOpen(datei(q, "b.txt")));
      assertFalse(FileEditorManager.getInstance(p).isFileOpen(datei(q, "b.txt")));
    }
  }

  @Test
  void a5AktualisiereZeigtNeuenInhalt() throws Exception {
    Project p = projekt("a.txt", "alt");
    oeffne(p, "a.txt");
    try (var g = OsirisGegenstelle.starte()) {
      g.naechste("hallo");
      // Changes the file on disk outside the editor; after `aktualisiere` the document matches the
      // disk, so it is reported as saved.
      Files.writeString(datei(p, "a.txt").toNioPath(), "neu von außen");
      g.sende("{\"t\":\"aktualisiere\",\"dateien\":[\"" + datei(p, "a.txt").getPath() + "\"]}");
      JsonObject d = g.naechste("dokument");
      assertEquals("neu von außen", d.get("inhalt").getAsString());
      assertTrue(d.get("gespeichert").getAsBoolean());
    }
  }

  @Test
  void a13EditorBeiReiterwechselCaretUndSchliessen() throws Exception {
    Project p = projekt("a.txt", "eins\nzwei\n", "b.txt", "b");
    try (var g = OsirisGegenstelle.starte()) {
      g.naechste("hallo");
      oeffne(p, "a.txt");
      oeffne(p, "b.txt");
      // The predicate skips earlier `editor` messages until b.txt is selected with both tabs open.
      g.naechste("editor", n -> n.get("datei").getAsString().endsWith("b.txt") && n.getAsJsonArray("offen").size() == 2);
      // Index 0 is a.txt, the first tab opened.
      aufEdt(() -> FileEditorManager.getInstance(p).komponente().setSelectedIndex(0));
      g.naechste("editor", n -> n.get("datei").getAsString().endsWith("a.txt"));
      aufEdt(() -> FileEditorManager.getInstance(p).getSelectedTextEditor().flaeche().setCaretPosition(7));
      g.naechste("editor", n -> n.get("zeile").getAsInt() == 2 && n.get("spalte").getAsInt() == 3);
      aufEdt(() -> FileEditorManager.getInstance(p).schliesse(datei(p, "a.txt")));
      g.naechste("editor", n -> n.get("datei").getAsString().endsWith("b.txt") && n.getAsJsonArray("offen").size() == 1);
    }
  }

  @Test
  void a14DokumentBeimTippenUngespeichert() throws Exception {
    Project p = projekt("a.txt", "text");
    try (var g = OsirisGegenstelle.starte()) {
      g.naechste("hallo");
      Document d = oeffne(p, "a.txt");
      aufEdt(() -> {
        try {
          // Inserting at offset 0 turns "text" into "mehr text" without saving, so `gespeichert`
          // must be false.
          d.swing().insertString(0, "mehr ", null);
        } catch (Exception e) {
          throw new IllegalStateException(e);
        }
      });
      JsonObject n = g.naechste("dokument");
      assertEquals("mehr text", n.get("inhalt").getAsString());
      assertFalse(n.get("gespeichert").getAsBoolean());
    }
  }

  @Test
  void a15ProblemeNurWennSichDieListeAendert() throws Exception {
    String quelle = "class A {\n  java.util.List l = new java.util.ArrayList<String>();\n  int i = \"x\";\n}\n";
    Project p = projekt("src/A.java", quelle);
    try (var g = OsirisGegenstelle.starte()) {
      g.naechste("hallo");
      Document d = oeffne(p, "src/A.java");
      // Vor der ersten Analyse darf sendeStand noch eine leere Liste schicken.
      String liste = g.naechste("probleme", n -> n.get("datei").getAsString().endsWith("A.java")
          && n.getAsJsonArray("liste").size() > 0).getAsJsonArray("liste").toString();
      assertTrue(liste.contains("\"zeile\":3,\"spalte\":11") && liste.contains("\"schwere\":\"ERROR\""), liste);
      assertTrue(liste.contains("\"zeile\":2,\"spalte\":3") && liste.contains("\"schwere\":\"WARNING\""), liste);
      // Inserts a comment before the final newline, which leaves the problem list unchanged.
      aufEdt(() -> ersetze(d, quelle.length() - 1, 0, "// gleich\n"));
      // The pause lets analysis run. Any `probleme` message caused by the unchanged list would be
      // read next and still contain ERROR, so the check after it would fail.
      Thread.sleep(2500);
      // Offsets from `quelle` stay valid because the earlier insert lies after `"x"`; replacing it
      // with 1 removes the error but keeps the warning.
      aufEdt(() -> ersetze(d, quelle.indexOf("\"x\""), 3, "1"));
      liste = g.naechste("probleme", n -> n.get("datei").getAsString().endsWith("A.java")).getAsJsonArray("liste").toString();
      assertFalse(liste.contains("ERROR"), liste);
      assertTrue(liste.contains("WARNING"), liste);
    }
  }

  /**
   * Wraps the checked exception from `replace` so the call can run inside a `Runnable`.
   */
  private static void ersetze(Document d, int ab, int laenge, String text) {
    try {
      d.swing().replace(ab, laenge, text, null);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  @Test
  void a16KonfigurationenBeimVerbindenUndNachAenderung() throws Exception {
    Project p = projekt("pom.xml", "<project/>");
    try (var g = OsirisGegenstelle.starte()) {
      // On connecting, the plugin sends both configurations and Gradle tasks for the project.
      g.naechste("konfigurationen", n -> n.get("projekt").getAsString().equals(p.getBasePath()));
      g.naechste("gradle-aufgaben", n -> n.get("projekt").getAsString().equals(p.getBasePath()));
      g.sende("{\"t\":\"aktion\",\"was\":\"konfiguration-anlegen\",\"art\":\"maven\",\"projekt\":\"" + p.getBasePath() + "\",\"ziele\":[\"package\"]}");
      // Waits until the new Maven configuration is the only entry, then checks that it is also the
      // selected one.
      JsonObject k = g.naechste("konfigurationen", n -> n.getAsJsonArray("liste").size() == 1);
      assertEquals(k.getAsJsonArray("liste").get(0).getAsJsonObject().get("id"), k.get("gewaehlt"));
    }
  }

  @Test
  void a17BeendenSchliesstDenSocket() throws Exception {
    try (var g = OsirisGegenstelle.starte()) {
      g.naechste("hallo");
      // A separate connection, so disposing it ends only its socket; the connection from
      // `OsirisVerbindung.get()` stays open.
      var zweite = new OsirisVerbindung();
      g.naechste("hallo");
      com.intellij.openapi.util.Disposer.dispose(zweite);
      // Nur dass der Client schließt: die Gegenstelle meldet auch 1006, wenn sie das Ende der Leitung vor dem Schlussrahmen liest.
      g.geschlossen();
    }
  }
}
