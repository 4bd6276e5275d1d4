// Ersatz der IDE-Plattform (stand-in): führt eine Aktion mit einem Datenkontext aus.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;

public final class ActionUtil {
  public static void invokeAction(AnAction aktion, DataContext kontext, String ort, java.awt.event.InputEvent eingabe, Runnable danach) {
    aktion.actionPerformed(new AnActionEvent(kontext, ort));
    if (danach != null) danach.run();
  }
}
