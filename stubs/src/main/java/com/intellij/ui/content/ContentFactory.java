// Ersatz der IDE-Plattform (stand-in): legt Inhalte an.
package com.intellij.ui.content;

import javax.swing.JComponent;

public final class ContentFactory {
  private static final ContentFactory INSTANZ = new ContentFactory();

  public static ContentFactory getInstance() { return INSTANZ; }

  /**
   * The display name and lock flag are ignored.
   */
  public Content createContent(JComponent komponente, String name, boolean sperrbar) { return new Content(komponente); }
}
