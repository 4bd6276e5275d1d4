// Ersatz der IDE-Plattform (stand-in): die Einfügemarke eines Editors.
package com.intellij.openapi.editor;

public record CaretModel(Editor editor) {
  public LogicalPosition getLogicalPosition() {
    Document d = editor.getDocument();
    int versatz = editor.flaeche().getCaretPosition();
    int zeile = d.getLineNumber(versatz);
    return new LogicalPosition(zeile, versatz - d.getLineStartOffset(zeile));
  }
}
