// Ersatz der IDE-Plattform (stand-in): eine Hinweisgruppe.
package com.intellij.notification;

public record NotificationGroup(String kennung) {
  public Notification createNotification(String titel, String text, NotificationType art) {
    return new Notification(kennung, titel, text, art);
  }
}
