// Ersatz der IDE-Plattform (stand-in): das Betriebssystem, auf dem wir laufen.
package com.intellij.openapi.util;

public final class SystemInfo {
  public static final boolean isWindows = System.getProperty("os.name", "").startsWith("Windows");
}
