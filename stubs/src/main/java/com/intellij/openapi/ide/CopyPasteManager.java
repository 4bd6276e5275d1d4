// Ersatz der IDE-Plattform (stand-in): die Zwischenablage ist die des Systems.
package com.intellij.openapi.ide;

import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;

public final class CopyPasteManager {
  private static final CopyPasteManager INSTANZ = new CopyPasteManager();

  public static CopyPasteManager getInstance() { return INSTANZ; }

  public void setContents(Transferable inhalt) { Toolkit.getDefaultToolkit().getSystemClipboard().setContents(inhalt, null); }
}
