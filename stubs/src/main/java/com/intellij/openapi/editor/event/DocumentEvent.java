// Ersatz der IDE-Plattform (stand-in): ein Dokument hat sich geändert.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Document;

public final class DocumentEvent {
  private final Document dokument;

  public DocumentEvent(Document dokument) { this.dokument = dokument; }

  public Document getDocument() { return dokument; }
}
