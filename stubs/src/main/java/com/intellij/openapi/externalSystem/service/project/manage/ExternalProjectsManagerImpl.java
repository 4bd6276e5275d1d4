// Ersatz der IDE-Plattform (stand-in): je Projekt der Aufgaben-Aktivator.
package com.intellij.openapi.externalSystem.service.project.manage;

import com.intellij.openapi.project.Project;

public final class ExternalProjectsManagerImpl {
  private final ExternalSystemTaskActivator aktivator = new ExternalSystemTaskActivator();

  public static ExternalProjectsManagerImpl getInstance(Project project) { return project.getService(ExternalProjectsManagerImpl.class); }

  public ExternalSystemTaskActivator getTaskActivator() { return aktivator; }
}
