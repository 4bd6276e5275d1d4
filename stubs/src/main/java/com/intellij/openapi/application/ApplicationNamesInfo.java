// Ersatz der IDE-Plattform (stand-in): der Name der Ersatz-IDE.
package com.intellij.openapi.application;

public final class ApplicationNamesInfo {
  private static final ApplicationNamesInfo INSTANZ = new ApplicationNamesInfo();

  public static ApplicationNamesInfo getInstance() { return INSTANZ; }

  public String getFullProductName() { return "Ersatz-IDE"; }
}
