// Ersatz der IDE-Plattform (stand-in): JCEF ist da, sobald es einen Bildschirm gibt (JavaFX WebView).
package com.intellij.ui.jcef;

import java.awt.GraphicsEnvironment;

public final class JBCefApp {
  public static boolean isSupported() { return !GraphicsEnvironment.isHeadless(); }
}
