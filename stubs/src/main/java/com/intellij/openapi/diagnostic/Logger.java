// Ersatz der IDE-Plattform (stand-in): Protokoll; Warnungen gehen auf stderr, debug nur mit -Dosiris.debug.
package com.intellij.openapi.diagnostic;

public final class Logger {
  /**
   * Debug output here depends only on this system property, not on the platform's per-category log
   * settings.
   */
  private static final boolean DEBUG = Boolean.getBoolean("osiris.debug");
  private final String name;

  private Logger(String name) { this.name = name; }

  /**
   * The logger is named by the simple class name, whereas the platform's getInstance(Class) uses
   * "#" plus the full class name.
   */
  public static Logger getInstance(Class<?> art) { return new Logger(art.getSimpleName()); }

  public void debug(String text) { if (DEBUG) System.err.println("[" + name + "] " + text); }

  public void debug(String text, Throwable t) {
    if (DEBUG) System.err.println("[" + name + "] " + text + ": " + t);
  }

  public void warn(String text, Throwable t) { System.err.println("[" + name + "] WARNUNG " + text + ": " + t); }
}
