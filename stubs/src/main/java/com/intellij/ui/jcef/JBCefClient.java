// Ersatz der IDE-Plattform (stand-in): hält die Lade-Hörer eines Browsers.
package com.intellij.ui.jcef;

import org.cef.browser.CefBrowser;
import org.cef.handler.CefLoadHandlerAdapter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class JBCefClient {
  final List<CefLoadHandlerAdapter> hoerer = new CopyOnWriteArrayList<>();

  public void addLoadHandler(CefLoadHandlerAdapter h, CefBrowser b) { hoerer.add(h); }
}
