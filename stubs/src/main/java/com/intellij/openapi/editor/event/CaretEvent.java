// Ersatz der IDE-Plattform (stand-in): die Einfügemarke eines Editors hat sich bewegt.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Editor;

public record CaretEvent(Editor editor) {
  public Editor getEditor() { return editor; }
}
