// Ersatz der IDE-Plattform (stand-in): das lokale Dateisystem; Auffrischen lädt offene, ungeänderte Dokumente neu.
package com.intellij.openapi.vfs;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;

import javax.swing.SwingUtilities;

public final class LocalFileSystem {
  private static final LocalFileSystem INSTANZ = new LocalFileSystem();

  public static LocalFileSystem getInstance() { return INSTANZ; }

  public VirtualFile findFileByNioFile(Path pfad) { return Files.exists(pfad) ? new VirtualFile(pfad) : null; }

  public VirtualFile refreshAndFindFileByNioFile(Path pfad) { return findFileByNioFile(pfad); }

  public VirtualFile refreshAndFindFileByIoFile(File datei) { return findFileByNioFile(datei.toPath()); }

  /**
   * The recursive flag is ignored here, and only documents that FileDocumentManager already holds
   * are reloaded; the platform rescans the paths in its VFS and fires change events.
   */
  public void refreshNioFiles(Collection<Path> pfade, boolean async, boolean rekursiv, Runnable danach) {
    Runnable auffrischen = () -> {
      for (Path p : pfade) {
        Document d = FileDocumentManager.getInstance().geladen(new VirtualFile(p));
        if (d == null) continue;
        try {
          d.lade();
        } catch (IOException e) {
          System.err.println("Neu laden fehlgeschlagen: " + e);
        }
      }
      if (danach != null) danach.run();
    };
    if (async) SwingUtilities.invokeLater(auffrischen);
    else auffrischen.run();
  }
}
