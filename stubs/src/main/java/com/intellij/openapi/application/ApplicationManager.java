// Ersatz der IDE-Plattform (stand-in): Zugang zur einen Anwendung.
package com.intellij.openapi.application;

public final class ApplicationManager {
  private static Application anwendung;

  public static synchronized Application getApplication() {
    if (anwendung == null) anwendung = new Application();
    return anwendung;
  }
}
