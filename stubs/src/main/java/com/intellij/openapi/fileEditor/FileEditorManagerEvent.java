// Ersatz der IDE-Plattform (stand-in): ein Reiterwechsel.
package com.intellij.openapi.fileEditor;

public final class FileEditorManagerEvent {
  private final FileEditorManager quelle;

  FileEditorManagerEvent(FileEditorManager quelle) { this.quelle = quelle; }

  public FileEditorManager getManager() { return quelle; }
}
