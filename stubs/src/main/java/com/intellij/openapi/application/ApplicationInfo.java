// Ersatz der IDE-Plattform (stand-in): die Build-Angabe der Ersatz-IDE.
package com.intellij.openapi.application;

public final class ApplicationInfo {
  private static final ApplicationInfo INSTANZ = new ApplicationInfo();

  public record Build(String asString) {}

  public static ApplicationInfo getInstance() { return INSTANZ; }

  public Build getBuild() { return new Build("ERSATZ-1.0"); }
}
