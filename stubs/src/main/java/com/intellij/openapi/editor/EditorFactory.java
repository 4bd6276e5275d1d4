// Ersatz der IDE-Plattform (stand-in): Zugang zum Verteiler der Editor-Ereignisse.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.event.EditorEventMulticaster;

public final class EditorFactory {
  private static final EditorFactory INSTANZ = new EditorFactory();
  private final EditorEventMulticaster verteiler = new EditorEventMulticaster();

  public static EditorFactory getInstance() { return INSTANZ; }

  public EditorEventMulticaster getEventMulticaster() { return verteiler; }
}
