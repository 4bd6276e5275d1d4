// Ersatz der IDE-Plattform (stand-in): eine Hinweisgruppe.
package com.intellij.notification;

public final class NotificationGroup {
  private final String kennung;

  NotificationGroup(String kennung) { this.kennung = kennung; }

  public Notification createNotification(String titel, String text, NotificationType art) {
    return new Notification(kennung, titel, text, art);
  }
}
