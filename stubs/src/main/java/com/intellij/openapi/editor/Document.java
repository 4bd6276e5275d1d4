// Ersatz der IDE-Plattform (stand-in): der Text einer offenen Datei über einem Swing-Dokument; Ctrl+S speichert.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public final class Document {
  private final VirtualFile datei;
  private final PlainDocument inhalt = new PlainDocument();
  private volatile boolean ungespeichert;
  private volatile boolean laedt;

  public Document(VirtualFile datei, String text) {
    this.datei = datei;
    ersetze(text);
    inhalt.addDocumentListener(new javax.swing.event.DocumentListener() {
      @Override public void insertUpdate(javax.swing.event.DocumentEvent e) { geaendert(); }

      @Override public void removeUpdate(javax.swing.event.DocumentEvent e) { geaendert(); }

      @Override public void changedUpdate(javax.swing.event.DocumentEvent e) {}
    });
  }

  public String getText() {
    try {
      return inhalt.getText(0, inhalt.getLength());
    } catch (BadLocationException e) {
      throw new IllegalStateException(e);
    }
  }

  public int getTextLength() { return inhalt.getLength(); }

  public int getLineNumber(int versatz) { return inhalt.getDefaultRootElement().getElementIndex(versatz); }

  public int getLineStartOffset(int zeile) { return inhalt.getDefaultRootElement().getElement(zeile).getStartOffset(); }

  public PlainDocument swing() { return inhalt; }

  public VirtualFile datei() { return datei; }

  public boolean ungespeichert() { return ungespeichert; }

  public void speichere() throws IOException {
    Files.writeString(datei.toNioPath(), getText(), StandardCharsets.UTF_8);
    ungespeichert = false;
  }

  public void lade() throws IOException {
    if (ungespeichert || !Files.isRegularFile(datei.toNioPath())) return;
    String neu = Files.readString(datei.toNioPath(), StandardCharsets.UTF_8);
    if (!neu.equals(getText())) ersetze(neu);
  }

  /** Ersetzt nur den geänderten Mittelteil, damit Einfügemarken davor und danach bleiben. */
  private void ersetze(String text) {
    String alt = getText();
    int vorn = 0;
    int hinten = 0;
    int kuerzer = Math.min(alt.length(), text.length());
    while (vorn < kuerzer && alt.charAt(vorn) == text.charAt(vorn)) vorn++;
    while (hinten < kuerzer - vorn && alt.charAt(alt.length() - 1 - hinten) == text.charAt(text.length() - 1 - hinten)) hinten++;
    laedt = true;
    try {
      inhalt.replace(vorn, alt.length() - vorn - hinten, text.substring(vorn, text.length() - hinten), null);
    } catch (BadLocationException e) {
      throw new IllegalStateException(e);
    } finally {
      laedt = false;
    }
  }

  private void geaendert() {
    if (!laedt) ungespeichert = true;
    // The event carries only the document. Swing reports a replace as a remove and then an insert,
    // so a single replace reaches listeners twice, where the platform sends one event per change.
    EditorFactory.getInstance().getEventMulticaster().meldeDokument(new DocumentEvent(this));
  }
}
