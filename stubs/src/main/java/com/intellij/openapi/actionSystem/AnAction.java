// Ersatz der IDE-Plattform (stand-in): eine Aktion.
package com.intellij.openapi.actionSystem;

public abstract class AnAction {
  public abstract void actionPerformed(AnActionEvent e);
}
