// Ersatz der IDE-Plattform (stand-in): die Art eines Hinweises.
package com.intellij.notification;

public enum NotificationType { INFORMATION }
