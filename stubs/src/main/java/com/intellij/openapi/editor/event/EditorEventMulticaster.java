// Ersatz der IDE-Plattform (stand-in): meldet Caret- und Dokumentänderungen aller Editoren; Hörer enden mit ihrem Eltern-Disposable.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EditorEventMulticaster {
  private final List<CaretListener> caretHoerer = new CopyOnWriteArrayList<>();
  private final List<DocumentListener> dokumentHoerer = new CopyOnWriteArrayList<>();

  public void addCaretListener(CaretListener l, Disposable eltern) {
    caretHoerer.add(l);
    Disposer.register(eltern, () -> caretHoerer.remove(l));
  }

  public void addDocumentListener(DocumentListener l, Disposable eltern) {
    dokumentHoerer.add(l);
    Disposer.register(eltern, () -> dokumentHoerer.remove(l));
  }

  public void meldeCaret(CaretEvent e) { for (CaretListener l : caretHoerer) l.caretPositionChanged(e); }

  public void meldeDokument(DocumentEvent e) { for (DocumentListener l : dokumentHoerer) l.documentChanged(e); }
}
