// Ersatz der IDE-Plattform (stand-in): die zwei Arten des Dateiwählers, die das Plugin braucht.
package com.intellij.openapi.fileChooser;

public final class FileChooserDescriptorFactory {
  public static FileChooserDescriptor createSingleFolderDescriptor() { return new FileChooserDescriptor(true); }

  public static FileChooserDescriptor createSingleFileNoJarsDescriptor() { return new FileChooserDescriptor(false); }
}
