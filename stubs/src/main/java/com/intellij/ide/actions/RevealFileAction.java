// Ersatz der IDE-Plattform (stand-in): zeigt keinen Ordner im Dateimanager, sondern sagt, welchen.
package com.intellij.ide.actions;

import java.io.File;

public final class RevealFileAction {
  public static void openDirectory(File ordner) { System.out.println("Dateimanager öffnet: " + ordner.getAbsolutePath()); }
}
