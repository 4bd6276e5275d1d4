// Ersatz von JCEF (stand-in): hört auf das Ende eines erfolgreichen Ladens.
package org.cef.handler;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;

public abstract class CefLoadHandlerAdapter {
  public void onLoadEnd(CefBrowser browser, CefFrame rahmen, int status) {}
}
