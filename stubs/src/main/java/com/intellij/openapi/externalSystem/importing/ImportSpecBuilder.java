// Ersatz der IDE-Plattform (stand-in): was neu eingelesen werden soll (Projekt und Bausystem).
package com.intellij.openapi.externalSystem.importing;

import com.intellij.openapi.externalSystem.model.ProjectSystemId;
import com.intellij.openapi.project.Project;

public record ImportSpecBuilder(Project project, ProjectSystemId system) {
  public Project getProject() { return project; }
}
