// Ersatz von JCEF (stand-in): ein Rahmen der Seite; hier gibt es nur den Hauptrahmen.
package org.cef.browser;

public interface CefFrame {
  boolean isMain();
}
