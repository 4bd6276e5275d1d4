/*
 * Opens a project through ProjectManager and builds the tool window content on the Swing thread.
 * It then waits until the WebView has loaded and the page function osirisEmpfang is wrapped to
 * copy every message into a page array fang. Page access goes through js, which runs script on the
 * JavaFX thread and waits up to ten seconds. warte drains fang into the Java list empfangen and
 * hands out matching messages one at a time. bis polls every 50 ms for up to 15 seconds and serves
 * warte, waehle and the tests.
 */
package de.seltetor.intellij.lite;

import com.google.gson.*;
import com.intellij.openapi.project.*;
import com.intellij.openapi.wm.ToolWindow;

import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.scene.web.WebView;
import javax.swing.*;

/** Testhilfe: oeffne(ordner) wie die IDE; klicke/tippe/sende/js/text auf der Seite; warte(art) auf Javas osirisEmpfang. */
final class SeitenTreiber {
  final Project project;
  /**
   * Messages drained from the page but not yet taken by a warte call, kept in arrival order.
   */
  private final List<JsonObject> empfangen = new ArrayList<>();
  private WebView web;

  private SeitenTreiber(Path ordner) throws Exception {
    project = ProjectManager.getInstance().oeffne(ordner);
    ToolWindow fenster = new ToolWindow(project);
    CountDownLatch los = new CountDownLatch(1);
    SwingUtilities.invokeAndWait(() -> {
      // Creating a JFXPanel starts the JavaFX runtime, which Platform.runLater needs.
      new JFXPanel();
      // JavaFX wartet, bis der Hörer unten hinter dem Laden steht.
      Platform.runLater(() -> { try { los.await(); } catch (InterruptedException e) {} });
      new OsirisFensterFabrik().createToolWindowContent(project, fenster);
    });
    JFXPanel panel = (JFXPanel) fenster.getContentManager().getContents().get(0).getComponent();
    var geladen = new CompletableFuture<>();
    Platform.runLater(() -> {
      web = (WebView) panel.getScene().getRoot();
      // The listener is added while the blocked task holds the JavaFX thread, so the load cannot
      // finish unnoticed. Only the first success installs the wrapper; later reloads do not.
      web.getEngine().getLoadWorker().stateProperty().addListener((o, alt, neu) -> {
        if (neu == Worker.State.SUCCEEDED && !geladen.isDone()) geladen.complete(web.getEngine().executeScript(
            "fang=[];var e=osirisEmpfang;osirisEmpfang=function(m){fang.push(m);e(m)}"));
      });
    });
    los.countDown();
    // Opening fails if the page has not loaded within 20 seconds.
    geladen.get(20, TimeUnit.SECONDS);
  }

  static SeitenTreiber oeffne(Path ordner) throws Exception { return new SeitenTreiber(ordner); }

  String js(String code) throws Exception {
    // WebEngine must be used on the JavaFX thread, so the script runs there and the caller waits
    // up to ten seconds for its result as a string.
    FutureTask<String> f = new FutureTask<>(() -> String.valueOf(web.getEngine().executeScript(code)));
    Platform.runLater(f);
    return f.get(10, TimeUnit.SECONDS);
  }

  void klicke(String wahl) throws Exception { js(el(wahl) + ".click()"); }

  /** Setzt den Wert eines Feldes und meldet ihn wie eine Eingabe. */
  void tippe(String wahl, String wert) throws Exception {
    // Gson turns the value into an escaped JS string literal. The change event is what makes the
    // page react, since setting value alone fires no event.
    js("var f=" + el(wahl) + ";f.value=" + new Gson().toJson(wert) + ";f.dispatchEvent(new Event('change'))");
  }

  void sende(String json) throws Exception { js("osirisSende(" + new Gson().toJson(json) + ")"); }

  String text(String wahl) throws Exception { return js(el(wahl) + ".textContent"); }

  static String el(String wahl) { return "document.querySelector('" + wahl + "')"; }

  JsonObject warte(String art) throws Exception { return warte(m -> art.equals(m.get("art").getAsString())); }

  /** Holt die erste noch nicht geholte passende Nachricht. */
  JsonObject warte(Predicate<JsonObject> passt) throws Exception {
    JsonObject[] m = { null };
    bis(() -> {
      // splice(0) empties fang and returns its content in one step, so no message is read twice.
      for (var e : JsonParser.parseString(js("JSON.stringify(fang.splice(0))")).getAsJsonArray()) empfangen.add(e.getAsJsonObject());
      m[0] = empfangen.stream().filter(passt).findFirst().orElse(null);
      return m[0] != null;
    });
    // Only the returned message is removed; unmatched ones stay queued for later calls.
    empfangen.remove(m[0]);
    return m[0];
  }

  static void bis(Callable<Boolean> gilt) throws Exception {
    for (long ende = System.currentTimeMillis() + 15_000; !gilt.call(); Thread.sleep(50))
      if (System.currentTimeMillis() > ende) throw new AssertionError("Zeit um");
  }

  /** Wählt im offenen Dateiwähler die Datei. */
  static void waehle(File datei) throws Exception {
    bis(() -> {
      for (Window f : Window.getWindows())
        if (f.isShowing() && f instanceof JDialog d && d.getContentPane().getComponent(0) instanceof JFileChooser w) {
          SwingUtilities.invokeLater(() -> { w.setSelectedFile(datei); w.approveSelection(); });
          return true;
        }
      return false;
    });
  }

  void schliesse() { ProjectManager.getInstance().schliesse(project); }
}
