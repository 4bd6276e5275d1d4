// Ersatz der IDE-Plattform (stand-in): ein Inhalt eines Werkzeugfensters.
package com.intellij.ui.content;

import javax.swing.JComponent;

public final class Content {
  private final JComponent komponente;

  Content(JComponent komponente) { this.komponente = komponente; }

  public JComponent getComponent() { return komponente; }
}
