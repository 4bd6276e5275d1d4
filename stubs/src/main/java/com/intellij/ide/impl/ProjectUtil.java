// Ersatz der IDE-Plattform (stand-in): holt das Fenster eines Projekts nach vorn.
package com.intellij.ide.impl;

import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;

import java.awt.Frame;
import java.awt.Window;

import javax.swing.SwingUtilities;

public final class ProjectUtil {
  /**
   * stehlen is ignored, unlike the platform's steal-focus flag.
   */
  public static void focusProjectWindow(Project project, boolean stehlen) {
    if (project.isDisposed()) return;
    Window w = SwingUtilities.getWindowAncestor(FileEditorManager.getInstance(project).komponente());
    if (w == null) return;
    if (w instanceof Frame f) f.setState(Frame.NORMAL);
    w.toFront();
    w.requestFocus();
  }
}
