// Ersatz der IDE-Plattform (stand-in): ein Hinweis; er wird mit Titel und Text ausgegeben.
package com.intellij.notification;

import com.intellij.openapi.project.Project;

public record Notification(String gruppe, String titel, String text, NotificationType art) {
  public void notify(Project project) { System.out.println("Hinweis [" + gruppe + ", " + art + "] " + titel + ": " + text); }
}
