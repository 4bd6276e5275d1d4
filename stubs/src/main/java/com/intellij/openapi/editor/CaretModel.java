// Ersatz der IDE-Plattform (stand-in): die Einfügemarke eines Editors.
package com.intellij.openapi.editor;

public final class CaretModel {
  private final Editor editor;

  CaretModel(Editor editor) { this.editor = editor; }

  public LogicalPosition getLogicalPosition() {
    Document d = editor.getDocument();
    int versatz = editor.flaeche().getCaretPosition();
    int zeile = d.getLineNumber(versatz);
    return new LogicalPosition(zeile, versatz - d.getLineStartOffset(zeile));
  }
}
