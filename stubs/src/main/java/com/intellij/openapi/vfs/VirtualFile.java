// Ersatz der IDE-Plattform (stand-in): eine Datei des lokalen Dateisystems über java.nio.
package com.intellij.openapi.vfs;

import java.nio.file.Path;

public final class VirtualFile {
  private final Path pfad;

  public VirtualFile(Path pfad) { this.pfad = pfad.toAbsolutePath().normalize(); }

  public Path toNioPath() { return pfad; }

  public String getPath() { return pfad.toString().replace('\\', '/'); }

  public String getName() { return pfad.getFileName() == null ? getPath() : pfad.getFileName().toString(); }

  public String getExtension() {
    String n = getName();
    int punkt = n.lastIndexOf('.');
    return punkt < 0 ? null : n.substring(punkt + 1);
  }

  /**
   * A fixed true; the platform answers false for files of archive or in-memory file systems.
   */
  public boolean isInLocalFileSystem() { return true; }

  @Override
  public boolean equals(Object o) { return o instanceof VirtualFile v && v.pfad.equals(pfad); }

  @Override
  public int hashCode() { return pfad.hashCode(); }

  @Override
  public String toString() { return getPath(); }
}
