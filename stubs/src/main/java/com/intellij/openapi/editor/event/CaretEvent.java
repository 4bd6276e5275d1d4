// Ersatz der IDE-Plattform (stand-in): die Einfügemarke eines Editors hat sich bewegt.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Editor;

public final class CaretEvent {
  private final Editor editor;

  public CaretEvent(Editor editor) { this.editor = editor; }

  public Editor getEditor() { return editor; }
}
