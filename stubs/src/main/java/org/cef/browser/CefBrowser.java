// Ersatz von JCEF (stand-in): der Browser, in dem JavaScript läuft.
package org.cef.browser;

public interface CefBrowser {
  void executeJavaScript(String code, String url, int zeile);

  String getURL();
}
