// Ersatz der IDE-Plattform (stand-in): je Datei ein Dokument, geteilt von allen Reitern.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FileDocumentManager {
  private static final FileDocumentManager INSTANZ = new FileDocumentManager();
  private final Map<VirtualFile, Document> dokumente = new ConcurrentHashMap<>();

  public static FileDocumentManager getInstance() { return INSTANZ; }

  public VirtualFile getFile(Document dokument) { return dokument.datei(); }

  public boolean isDocumentUnsaved(Document dokument) { return dokument.ungespeichert(); }

  /** Das Dokument der Datei, beim ersten Mal von der Platte gelesen. */
  public Document dokument(VirtualFile datei) {
    return dokumente.computeIfAbsent(datei, f -> {
      try {
        return new Document(f, Files.readString(f.toNioPath(), StandardCharsets.UTF_8));
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    });
  }

  /** Das schon geladene Dokument der Datei oder null. */
  public Document geladen(VirtualFile datei) { return dokumente.get(datei); }
}
