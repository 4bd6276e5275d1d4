// Ersatz der IDE-Plattform (stand-in): hört auf beendete Importe externer Projekte.
package com.intellij.openapi.externalSystem.service.project.manage;

import com.intellij.util.messages.Topic;

public interface ProjectDataImportListener {
  Topic<ProjectDataImportListener> TOPIC = Topic.create("import", ProjectDataImportListener.class);

  default void onImportFinished(String projectPath) {}
}
