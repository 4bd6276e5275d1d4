// Ersatz der IDE-Plattform (stand-in): der eingebettete Browser, hier eine JavaFX-WebView in einem JFXPanel.
package com.intellij.ui.jcef;

import com.intellij.openapi.Disposable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.web.WebView;
import javax.swing.JComponent;
import netscape.javascript.JSObject;
import org.cef.browser.CefBrowser;

public final class JBCefBrowser implements Disposable {
  private final JFXPanel panel = new JFXPanel();
  private final JBCefClient client = new JBCefClient();
  /** Java-Objekte, die jede geladene Seite als window.NAME bekommt; hier stark gehalten, die WebView hält sie schwach. */
  final Map<String, Object> boten = new ConcurrentHashMap<>();
  private volatile WebView web;
  private volatile String url = "about:blank";
  private volatile boolean weg;
  private final CefBrowser cef = new CefBrowser() {
    @Override
    public void executeJavaScript(String code, String u, int zeile) {
      Platform.runLater(() -> {
        if (weg || web == null) return;
        try {
          web.getEngine().executeScript(code);
        } catch (RuntimeException e) {
          System.err.println("JavaScript-Fehler: " + e.getMessage());
        }
      });
    }

    @Override
    public String getURL() { return url; }
  };

  private JBCefBrowser() {
    Platform.setImplicitExit(false);
    Platform.runLater(() -> {
      WebView w = new WebView();
      w.getEngine().getLoadWorker().stateProperty().addListener((o, alt, neu) -> {
        if (neu != Worker.State.SUCCEEDED || weg) return;
        url = String.valueOf(w.getEngine().getLocation());
        JSObject fenster = (JSObject) w.getEngine().executeScript("window");
        boten.forEach(fenster::setMember);
        // Every finished load reports a fixed status of 200 here, where JCEF passes the real HTTP
        // status.
        for (var h : client.hoerer) h.onLoadEnd(cef, () -> true, 200);
      });
      panel.setScene(new Scene(w));
      web = w;
    });
  }

  public static Bauer createBuilder() { return new Bauer(); }

  public static final class Bauer {
    public JBCefBrowser build() { return new JBCefBrowser(); }
  }

  public JComponent getComponent() { return panel; }

  public CefBrowser getCefBrowser() { return cef; }

  public JBCefClient getJBCefClient() { return client; }

  public void loadHTML(String html) {
    Platform.runLater(() -> { if (!weg) web.getEngine().loadContent(html); });
  }

  @Override
  public void dispose() {
    weg = true;
    boten.clear();
    Platform.runLater(() -> { if (web != null) web.getEngine().load(null); });
  }
}
