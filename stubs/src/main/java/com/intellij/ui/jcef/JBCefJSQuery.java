// Ersatz der IDE-Plattform (stand-in): ein Weg von der Seite nach Java über ein Java-Objekt im window der Seite.
package com.intellij.ui.jcef;

import com.intellij.openapi.Disposable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

public final class JBCefJSQuery implements Disposable {
  private static final AtomicInteger ZAEHLER = new AtomicInteger();
  private final String name = "ersatzAnfrage" + ZAEHLER.incrementAndGet();
  private final List<Function<String, Response>> handler = new CopyOnWriteArrayList<>();
  private final JBCefBrowser browser;

  private JBCefJSQuery(JBCefBrowser browser) {
    this.browser = browser;
    browser.boten.put(name, new Bote());
  }

  public static JBCefJSQuery create(JBCefBrowser browser) { return new JBCefJSQuery(browser); }

  public void addHandler(Function<String, Response> h) { handler.add(h); }

  /** JS, das den Wert des Ausdrucks {@code js} an die Handler gibt. */
  public String inject(String js) { return "window." + name + ".rufe(String(" + js + "));"; }

  @Override
  public void dispose() { browser.boten.remove(name); }

  public final class Bote {
    public void rufe(String text) { for (var h : handler) h.apply(text); }
  }

  public static final class Response {}
}
