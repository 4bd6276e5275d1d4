// Ersatz der IDE-Plattform (stand-in): die Art einer Run-Konfiguration.
package com.intellij.execution.configurations;

public record ConfigurationType(String id, String anzeige) {
  public String getId() { return id; }

  public String getDisplayName() { return anzeige; }
}
