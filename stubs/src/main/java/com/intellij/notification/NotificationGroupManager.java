// Ersatz der IDE-Plattform (stand-in): die Hinweisgruppen nach Kennung.
package com.intellij.notification;

public final class NotificationGroupManager {
  private static final NotificationGroupManager INSTANZ = new NotificationGroupManager();

  public static NotificationGroupManager getInstance() { return INSTANZ; }

  public NotificationGroup getNotificationGroup(String kennung) { return new NotificationGroup(kennung); }
}
