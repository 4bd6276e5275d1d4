// Ersatz der IDE-Plattform (stand-in): was der Dateiwähler wählen lässt, Ordner oder Dateien.
package com.intellij.openapi.fileChooser;

public final class FileChooserDescriptor {
  final boolean ordner;

  FileChooserDescriptor(boolean ordner) { this.ordner = ordner; }
}
