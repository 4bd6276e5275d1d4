// Ersatz der IDE-Plattform (stand-in): Ziel eines Sprungs in eine Datei, Zeile und Spalte ab 0.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;

import javax.swing.JTextArea;

public record OpenFileDescriptor(Project project, VirtualFile datei, int zeile, int spalte) implements Navigatable {
  public int getLine() { return zeile; }

  /** Öffnet den Reiter im Fenster des Projekts und setzt die Einfügemarke (auf dem EDT zu rufen). */
  public void navigate(boolean fokus) {
    TextEditor te = FileEditorManager.getInstance(project).oeffne(datei);
    Document d = te.getEditor().getDocument();
    int letzte = d.getLineNumber(d.getTextLength());
    int z = Math.max(0, Math.min(zeile, letzte));
    int ende = z < letzte ? d.getLineStartOffset(z + 1) - 1 : d.getTextLength();
    JTextArea flaeche = te.getEditor().flaeche();
    flaeche.setCaretPosition(Math.min(d.getLineStartOffset(z) + Math.max(0, spalte), ende));
    if (fokus) flaeche.requestFocusInWindow();
  }
}
