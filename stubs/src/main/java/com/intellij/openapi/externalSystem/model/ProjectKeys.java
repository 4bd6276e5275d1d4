// Ersatz der IDE-Plattform (stand-in): die Schlüssel der Knoten des Projektmodells.
package com.intellij.openapi.externalSystem.model;

import com.intellij.openapi.externalSystem.model.project.ProjectData;
import com.intellij.openapi.externalSystem.model.task.TaskData;
import com.intellij.openapi.util.Key;

public final class ProjectKeys {
  public static final Key<ProjectData> PROJECT = Key.create("project");
  public static final Key<TaskData> TASK = Key.create("task");
}
