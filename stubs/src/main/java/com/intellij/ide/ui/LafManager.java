// Ersatz der IDE-Plattform (stand-in): der Schalter Hell/Dunkel; Umschalten meldet LafManagerListener.TOPIC.
package com.intellij.ide.ui;

import com.intellij.openapi.application.ApplicationManager;

public final class LafManager {
  private static final LafManager INSTANZ = new LafManager();
  private volatile boolean dunkel;

  public static LafManager getInstance() { return INSTANZ; }

  public boolean istDunkel() { return dunkel; }

  public void setzeDunkel(boolean d) {
    dunkel = d;
    ApplicationManager.getApplication().getMessageBus().syncPublisher(LafManagerListener.TOPIC).lookAndFeelChanged(this);
  }
}
