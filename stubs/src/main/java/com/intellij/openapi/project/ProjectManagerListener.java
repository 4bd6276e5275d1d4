// Ersatz der IDE-Plattform (stand-in): hört auf geschlossene Projekte.
package com.intellij.openapi.project;

public interface ProjectManagerListener {
  default void projectClosed(Project project) {}
}
