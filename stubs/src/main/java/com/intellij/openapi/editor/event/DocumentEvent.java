// Ersatz der IDE-Plattform (stand-in): ein Dokument hat sich geändert.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Document;

public record DocumentEvent(Document dokument) {
  public Document getDocument() { return dokument; }
}
