// Ersatz der IDE-Plattform (stand-in): die Editor-Reiter eines Projektfensters.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public final class FileEditorManager implements Disposable {
  private final Project project;
  private final JTabbedPane reiter = new JTabbedPane();
  private final List<TextEditor> editoren = new ArrayList<>();

  public FileEditorManager(Project project) {
    this.project = project;
    reiter.addChangeListener(e -> {
      // The event is built without the old or new file and editor, which the platform's selection
      // event carries.
      if (!project.isDisposed()) {
        project.getMessageBus().syncPublisher(FileEditorManagerListener.FILE_EDITOR_MANAGER)
            .selectionChanged(new FileEditorManagerEvent());
      }
    });
  }

  public static FileEditorManager getInstance(Project project) { return project.getService(FileEditorManager.class); }

  public VirtualFile[] getOpenFiles() { return editoren.stream().map(TextEditor::getFile).toArray(VirtualFile[]::new); }

  public FileEditor getSelectedEditor() {
    int i = reiter.getSelectedIndex();
    return i < 0 || i >= editoren.size() ? null : editoren.get(i);
  }

  public Editor getSelectedTextEditor() {
    FileEditor fe = getSelectedEditor();
    return fe == null ? null : ((TextEditor) fe).getEditor();
  }

  public boolean isFileOpen(VirtualFile datei) { return index(datei) >= 0; }

  /** Die Reiter, vom Starter ins Fenster gesetzt. */
  public JTabbedPane komponente() { return reiter; }

  /** Öffnet die Datei in einem Reiter (oder wählt ihren Reiter) und gibt ihren Editor. */
  public TextEditor oeffne(VirtualFile datei) {
    int i = index(datei);
    if (i < 0) {
      Editor ed = new Editor(project, FileDocumentManager.getInstance().dokument(datei));
      editoren.add(new TextEditor(project, ed, datei));
      i = editoren.size() - 1;
      // Opening a new tab sends no fileOpened event, unlike the platform, which notifies
      // FILE_EDITOR_MANAGER listeners when a file is opened.
      reiter.addTab(datei.getName(), null, new JScrollPane(ed.flaeche()), datei.getPath());
    }
    reiter.setSelectedIndex(i);
    return editoren.get(i);
  }

  public void schliesse(VirtualFile datei) {
    int i = index(datei);
    if (i < 0) return;
    editoren.remove(i).schliesse();
    reiter.removeTabAt(i);
    project.getMessageBus().syncPublisher(FileEditorManagerListener.FILE_EDITOR_MANAGER).fileClosed(this, datei);
  }

  @Override
  public void dispose() { editoren.forEach(TextEditor::schliesse); }

  private int index(VirtualFile datei) {
    for (int i = 0; i < editoren.size(); i++) if (editoren.get(i).getFile().equals(datei)) return i;
    return -1;
  }
}
