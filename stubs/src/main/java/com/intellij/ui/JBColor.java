// Ersatz der IDE-Plattform (stand-in): hell oder dunkel, wie der Schalter im Menü des Starters steht.
package com.intellij.ui;

import com.intellij.ide.ui.LafManager;

public final class JBColor {
  public static boolean isBright() { return !LafManager.getInstance().istDunkel(); }
}
