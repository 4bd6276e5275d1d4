// Ersatz der IDE-Plattform (stand-in): ein Hinweis; er wird mit Titel und Text ausgegeben.
package com.intellij.notification;

import com.intellij.openapi.project.Project;

public final class Notification {
  private final String gruppe;
  private final String titel;
  private final String text;
  private final NotificationType art;

  Notification(String gruppe, String titel, String text, NotificationType art) {
    this.gruppe = gruppe;
    this.titel = titel;
    this.text = text;
    this.art = art;
  }

  public void notify(Project project) { System.out.println("Hinweis [" + gruppe + ", " + art + "] " + titel + ": " + text); }
}
