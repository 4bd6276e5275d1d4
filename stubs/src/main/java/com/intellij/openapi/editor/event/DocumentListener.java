// Ersatz der IDE-Plattform (stand-in): hört auf Dokumentänderungen.
package com.intellij.openapi.editor.event;

public interface DocumentListener {
  default void documentChanged(DocumentEvent event) {}
}
