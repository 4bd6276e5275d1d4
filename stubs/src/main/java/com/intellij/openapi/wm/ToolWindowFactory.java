// Ersatz der IDE-Plattform (stand-in): baut den Inhalt eines Werkzeugfensters.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

public interface ToolWindowFactory {
  void createToolWindowContent(Project project, ToolWindow fenster);
}
