// Ersatz der IDE-Plattform (stand-in): die Auswahl eines Editors.
package com.intellij.openapi.editor;

import javax.swing.JTextArea;

public record SelectionModel(JTextArea flaeche) {
  public boolean hasSelection() { return flaeche.getSelectionStart() != flaeche.getSelectionEnd(); }

  public String getSelectedText() { return flaeche.getSelectedText(); }

  public int getSelectionStart() { return flaeche.getSelectionStart(); }

  public int getSelectionEnd() { return flaeche.getSelectionEnd(); }
}
