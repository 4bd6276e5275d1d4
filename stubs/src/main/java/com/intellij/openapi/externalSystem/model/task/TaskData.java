// Ersatz der IDE-Plattform (stand-in): eine eingelesene Aufgabe eines externen Projekts.
package com.intellij.openapi.externalSystem.model.task;

public record TaskData(String name, String gruppe, String beschreibung, String pfad) {
  public String getName() { return name; }

  public String getGroup() { return gruppe; }

  public String getDescription() { return beschreibung; }

  public String getLinkedExternalProjectPath() { return pfad; }

  public boolean isInherited() { return false; }
}
