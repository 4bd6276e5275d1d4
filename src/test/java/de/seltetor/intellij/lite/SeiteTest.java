/*
 * Exercises the page inside the IDE environment: opening, editor selection and references,
 * clipboard, notes, settings and theme. oeffne redirects System.out into gedruckt, so printed
 * lines such as the Dateimanager öffnet message can be checked by text, and zu restores it. Each
 * test starts after the login view and the first settings message have been consumed. editor polls
 * FileEditorManager until the selected file and caret line match.
 */
package de.seltetor.intellij.lite;

import static de.seltetor.intellij.lite.SeitenTreiber.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.intellij.ide.ui.LafManager;
import com.intellij.openapi.fileEditor.*;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ToolWindow;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.*;
import java.nio.file.*;

import javax.swing.*;

import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class SeiteTest {
  @TempDir Path tmp;
  SeitenTreiber s;
  /**
   * Keeps the original System.out so zu can put it back after the redirect.
   */
  PrintStream aus = System.out;
  ByteArrayOutputStream gedruckt = new ByteArrayOutputStream();

  @BeforeEach
  void oeffne() throws Exception {
    System.setProperty("user.home", tmp.toString());
    OsirisEinstellungen.stand().ultrabrain = "";
    System.setOut(new PrintStream(gedruckt, true));
    s = SeitenTreiber.oeffne(Files.createDirectories(tmp.resolve("p")));
    assertEquals("anmelden", s.warte("ansicht").get("ansicht").getAsString());
    werte();
  }

  @AfterEach
  void zu() {
    System.setOut(aus);
    s.schliesse();
  }

  JsonObject werte() throws Exception { return s.warte("einstellungen").getAsJsonObject("werte"); }

  boolean gedruckt(String text) { return gedruckt.toString().contains(text); }

  /** Wartet, bis der Editor Datei:Zeile zeigt. */
  void editor(String soll) throws Exception {
    var m = FileEditorManager.getInstance(s.project);
    // The caret line is zero-based, hence + 1 to compare with values like A.java:2.
    bis(() -> m.getSelectedEditor() != null && soll.equals(m.getSelectedEditor().getFile().getName() + ":"
        + (m.getSelectedTextEditor().getCaretModel().getLogicalPosition().line + 1)));
  }

  @Test
  void fensterOderHinweis() throws Exception {
    assertEquals("false", s.js(el("#v-anmelden") + ".hidden"));
    // Runs main in a separate headless JVM, where the tool window must show a label mentioning
    // eingebaute Chromium instead of the page.
    var p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
        "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), "de.seltetor.intellij.lite.SeiteTest").start();
    assertTrue(new String(p.getInputStream().readAllBytes()).contains("eingebaute Chromium"));
  }

  /**
   * Entry point of that child process: it builds the tool window content and prints the label's
   * text.
   */
  public static void main(String[] a) {
    Project p = new Project(Path.of("."));
    ToolWindow f = new ToolWindow(p);
    new OsirisFensterFabrik().createToolWindowContent(p, f);
    System.out.println(((JLabel) f.getContentManager().getContents().get(0).getComponent()).getText());
  }

  @Test
  void auswahl() throws Exception {
    Path a = Files.writeString(tmp.resolve("p/A.java"), "class A {\n  int x;\n  int y;\n}\n");
    SwingUtilities.invokeAndWait(() -> {
      new OpenFileDescriptor(s.project, new VirtualFile(a), 0, 0).navigate(true);
      FileEditorManager.getInstance(s.project).getSelectedTextEditor().flaeche().select(10, 27);
    });
    s.klicke("#auswahl");
    s.warte("auswahl");
    assertEquals("A.java:2-3\n```java\n  int x;\n  int y;\n```\n", s.js("eingabe.value"));
    s.klicke("#eingefuegt .verweis");
    editor("A.java:2");
  }

  @Test
  void verweiseUndKopieren() throws Exception {
    Files.writeString(tmp.resolve("p/B.txt"), "eins\nzwei\ndrei\n");
    String text = "Siehe B.txt:3 und https://example.org/a";
    s.js("nachricht('claude','" + text + "')");
    s.klicke(".claude .verweis");
    editor("B.txt:3");
    s.js("document.querySelectorAll('.claude .verweis')[1].click()");
    s.klicke(".kontoseite");
    s.klicke(".claude button");
    bis(() -> gedruckt(": https://example.org/a") && gedruckt(": " + OsirisKonto.kontoseite()));
    var ablage = Toolkit.getDefaultToolkit().getSystemClipboard();
    bis(() -> ablage.isDataFlavorAvailable(DataFlavor.stringFlavor) && text.equals(ablage.getData(DataFlavor.stringFlavor)));
  }

  @Test
  void notizen() throws Exception {
    Path w = Files.createDirectories(tmp.resolve("Documents/Osiris/Ordner"));
    Files.writeString(w.resolve("../alt.md"), "# Alt\nein Suchwort hier\n");
    s.klicke("#ub-liste");
    s.warte("ultrabrain");
    // textContent joins names without separators, so folder Ordner followed by alt.md reads
    // Ordneralt.md.
    assertEquals("Ordneralt.md", s.text("#ub-baum"));
    // Selecting the folder first places Neu.md inside Ordner, which is why the tree later shows
    // only Neu.md once Ordner itself becomes the notes folder.
    s.klicke("#ub-baum .ordner");
    s.tippe("#ub-name", "Neu");
    s.klicke("#ub-neu");
    editor("Neu.md:1");
    s.tippe("#ub-suche", "suchwort");
    // The search runs on an Enter keydown, not on the change event tippe sends.
    s.js("window['ub-suche'].dispatchEvent(new KeyboardEvent('keydown',{key:'Enter'}))");
    s.warte("ubTreffer");
    assertEquals("alt.mdein Suchwort hier", s.text("#ub-treffer"));
    s.klicke("#ub-treffer li");
    editor("alt.md:1");
    s.klicke("#ub-zeigen");
    bis(() -> gedruckt("Dateimanager öffnet: " + w.getParent()));
    s.klicke("#ub-waehlen");
    waehle(w.toFile());
    assertEquals(w.toString(), werte().get("ultrabrain").getAsString());
    s.warte("ultrabrain");
    assertEquals("Neu.md", s.text("#ub-baum"));
  }

  @Test
  void einstellungen() throws Exception {
    // Each triple is key, typed value, then the value expected both stored and shown. Model gpt,
    // color rot and a plain http server are rejected and the previous value stays. cliPfad is
    // trimmed, and a blank server falls back to a default address.
    String[] f = { // Schlüssel, Eingabe, dann gespeichert und gezeigt
        "modell", "opus", "opus", "modell", "gpt", "opus", "modus", "plan", "plan", "akzent", "#123456", "#123456",
        "akzent", "rot", "#123456", "cliPfad", " /x/c ", "/x/c", "ultrabrain", "/u", "/u", "server", "https://k.de:8", "https://k.de:8",
        "server", "http://k.de", "https://k.de:8", "server", " ", "https://konto.example" };
    for (int i = 0; i < f.length; i += 3) {
      String feld = "[data-schluessel=" + f[i] + "]";
      s.tippe(feld, f[i + 1]);
      assertEquals(f[i + 2], werte().get(f[i]).getAsString());
      assertEquals(f[i + 2], s.js(el(feld) + ".value"));
    }
    s.klicke("[data-schluessel=ultrabrainKontext]");
    // ultrabrainKontext starts checked, so one click turns it off.
    assertFalse(werte().get("ultrabrainKontext").getAsBoolean());
    // #123456 is rgb(18, 52, 86), so the header border must take the accent color.
    assertEquals("rgb(18, 52, 86)", s.js("getComputedStyle(" + el("header") + ").borderBottomColor"));
    s.sende("{\"art\":\"claudePruefen\"}"); // hinter der Lizenzprüfung, wie „Erneut prüfen“
    s.warte("ansicht");
    s.klicke("#v-claude .cli-waehlen");
    // Choosing a folder in the CLI file dialog must store its path as cliPfad.
    waehle(tmp.resolve("p").toFile());
    assertEquals(tmp + "/p", werte().get("cliPfad").getAsString());
  }

  @Test
  void thema() throws Exception {
    for (boolean dunkel : new boolean[] { true, false }) {
      // setzeDunkel switches the theme, and the page background must follow in both directions.
      LafManager.getInstance().setzeDunkel(dunkel);
      bis(() -> s.js("getComputedStyle(document.body).backgroundColor").equals(dunkel ? "rgb(43, 45, 48)" : "rgb(255, 255, 255)"));
    }
  }
}
