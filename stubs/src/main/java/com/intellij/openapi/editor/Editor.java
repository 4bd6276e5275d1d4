// Ersatz der IDE-Plattform (stand-in): ein Text-Editor, eine JTextArea über dem Dokument.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.event.CaretEvent;
import com.intellij.openapi.project.Project;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

public final class Editor {
  private final Project project;
  private final Document dokument;
  private final JTextArea flaeche;

  public Editor(Project project, Document dokument) {
    this.project = project;
    this.dokument = dokument;
    flaeche = new JTextArea(dokument.swing());
    flaeche.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 13));
    flaeche.addCaretListener(e -> EditorFactory.getInstance().getEventMulticaster().meldeCaret(new CaretEvent(this)));
    flaeche.getInputMap().put(KeyStroke.getKeyStroke("control S"), "speichern");
    flaeche.getActionMap().put("speichern", new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        try {
          dokument.speichere();
        } catch (IOException x) {
          System.err.println("Speichern fehlgeschlagen: " + x);
        }
      }
    });
  }

  public Document getDocument() { return dokument; }

  public Project getProject() { return project; }

  /**
   * A new caret model is made on every call, whereas a platform editor returns the same caret
   * model object each time.
   */
  public CaretModel getCaretModel() { return new CaretModel(this); }

  public SelectionModel getSelectionModel() { return new SelectionModel(flaeche); }

  public JTextArea flaeche() { return flaeche; }
}
