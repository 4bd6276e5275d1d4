// Ersatz der IDE-Plattform (stand-in): ein Text-Editor im Reiter; eine Sekunde nach dem Öffnen oder Ändern wird analysiert.
package com.intellij.openapi.fileEditor;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.Timer;
import javax.swing.event.DocumentEvent;

/**
 * A final class with a one-second, one-shot timer that reruns analysis after inserts and removals;
 * in the IntelliJ Platform, TextEditor is an interface and the daemon schedules highlighting
 * itself.
 */
public final class TextEditor implements FileEditor {
  private final Editor editor;
  private final VirtualFile datei;
  private final Timer takt;
  private final javax.swing.event.DocumentListener hoerer;
  private boolean offen = true;

  TextEditor(Project project, Editor editor, VirtualFile datei) {
    this.editor = editor;
    this.datei = datei;
    takt = new Timer(1000, e -> DaemonCodeAnalyzer.analysiere(project, this));
    takt.setRepeats(false);
    hoerer = new javax.swing.event.DocumentListener() {
      @Override public void insertUpdate(DocumentEvent e) { takt.restart(); }

      @Override public void removeUpdate(DocumentEvent e) { takt.restart(); }

      @Override public void changedUpdate(DocumentEvent e) {}
    };
    editor.getDocument().swing().addDocumentListener(hoerer);
    takt.start();
  }

  public Editor getEditor() { return editor; }

  @Override
  public VirtualFile getFile() { return datei; }

  @Override
  public boolean isValid() { return offen; }

  void schliesse() {
    offen = false;
    takt.stop();
    editor.getDocument().swing().removeDocumentListener(hoerer);
  }
}
