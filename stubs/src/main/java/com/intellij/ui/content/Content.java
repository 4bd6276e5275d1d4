// Ersatz der IDE-Plattform (stand-in): ein Inhalt eines Werkzeugfensters.
package com.intellij.ui.content;

import javax.swing.JComponent;

public record Content(JComponent komponente) {
  public JComponent getComponent() { return komponente; }
}
