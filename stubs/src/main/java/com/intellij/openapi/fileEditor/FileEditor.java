// Ersatz der IDE-Plattform (stand-in): ein Editor in einem Reiter.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.vfs.VirtualFile;

public interface FileEditor {
  VirtualFile getFile();

  boolean isValid();
}
