// Ersatz der IDE-Plattform (stand-in): hört auf Reiterwechsel und geschlossene Reiter.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.messages.Topic;

public interface FileEditorManagerListener {
  Topic<FileEditorManagerListener> FILE_EDITOR_MANAGER = Topic.create("reiter", FileEditorManagerListener.class);

  default void selectionChanged(FileEditorManagerEvent event) {}

  default void fileClosed(FileEditorManager source, VirtualFile file) {}
}
