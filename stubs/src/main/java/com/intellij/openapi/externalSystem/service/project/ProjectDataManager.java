// Ersatz der IDE-Plattform (stand-in): die eingelesenen (Gradle-)Projekte je offenem Projekt.
package com.intellij.openapi.externalSystem.service.project;

import com.intellij.openapi.externalSystem.model.ExternalProjectInfo;
import com.intellij.openapi.externalSystem.model.ProjectSystemId;
import com.intellij.openapi.project.Project;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class ProjectDataManager {
  private static final ProjectDataManager INSTANZ = new ProjectDataManager();
  private final Map<Project, ExternalProjectInfo> eingelesen = new WeakHashMap<>();

  public static ProjectDataManager getInstance() { return INSTANZ; }

  /**
   * The system id is ignored, and only one imported project is kept for each open project, so a
   * second update replaces the first.
   */
  public synchronized Collection<ExternalProjectInfo> getExternalProjectsData(Project project, ProjectSystemId system) {
    ExternalProjectInfo i = eingelesen.get(project);
    return i == null ? List.of() : List.of(i);
  }

  public synchronized void updateExternalProjectData(Project project, ExternalProjectInfo info) { eingelesen.put(project, info); }
}
