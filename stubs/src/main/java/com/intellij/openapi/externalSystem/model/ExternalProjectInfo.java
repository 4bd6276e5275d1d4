// Ersatz der IDE-Plattform (stand-in): ein eingelesenes externes Projekt mit seinem Modell.
package com.intellij.openapi.externalSystem.model;

import com.intellij.openapi.externalSystem.model.project.ProjectData;

public record ExternalProjectInfo(String pfad, DataNode<ProjectData> struktur) {
  public String getExternalProjectPath() { return pfad; }

  public DataNode<ProjectData> getExternalProjectStructure() { return struktur; }
}
