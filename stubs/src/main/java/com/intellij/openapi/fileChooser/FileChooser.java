// Ersatz der IDE-Plattform (stand-in): der Dateiwähler ist ein JFileChooser.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JFileChooser;

public final class FileChooser {
  public static VirtualFile chooseFile(FileChooserDescriptor art, Project project, VirtualFile start) {
    JFileChooser w = new JFileChooser(start != null ? start.getPath() : project != null ? project.getBasePath() : null);
    w.setFileSelectionMode(art.ordner() ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
    // This is a plain Swing dialog without an owner window, not the platform's own chooser.
    if (w.showOpenDialog(null) != JFileChooser.APPROVE_OPTION || w.getSelectedFile() == null) return null;
    return new VirtualFile(w.getSelectedFile().toPath());
  }
}
