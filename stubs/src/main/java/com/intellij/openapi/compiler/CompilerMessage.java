// Ersatz der IDE-Plattform (stand-in): eine Meldung des Compilers mit Datei und Sprungziel.
package com.intellij.openapi.compiler;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;

public record CompilerMessage(CompilerMessageCategory art, String text, VirtualFile datei, Navigatable ziel) {
  public CompilerMessageCategory getCategory() { return art; }

  public String getMessage() { return text; }

  public VirtualFile getVirtualFile() { return datei; }

  public Navigatable getNavigatable() { return ziel; }
}
