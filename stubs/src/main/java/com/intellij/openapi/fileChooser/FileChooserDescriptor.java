// Ersatz der IDE-Plattform (stand-in): was der Dateiwähler wählen lässt, Ordner oder Dateien.
package com.intellij.openapi.fileChooser;

public record FileChooserDescriptor(boolean ordner) {}
