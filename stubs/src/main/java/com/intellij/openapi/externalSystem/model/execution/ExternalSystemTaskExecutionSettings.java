// Ersatz der IDE-Plattform (stand-in): Ordner, Aufgaben und Parameter eines externen Laufs.
package com.intellij.openapi.externalSystem.model.execution;

import java.util.List;

public final class ExternalSystemTaskExecutionSettings {
  private String pfad;
  private List<String> aufgaben = List.of();
  private String parameter;

  public String getExternalProjectPath() { return pfad; }

  public void setExternalProjectPath(String pfad) { this.pfad = pfad; }

  public List<String> getTaskNames() { return aufgaben; }

  public void setTaskNames(List<String> aufgaben) { this.aufgaben = aufgaben; }

  /** Hier gibt es nur Gradle. */
  public void setExternalSystemIdString(String system) {}

  public String getScriptParameters() { return parameter; }

  public void setScriptParameters(String parameter) { this.parameter = parameter; }
}
