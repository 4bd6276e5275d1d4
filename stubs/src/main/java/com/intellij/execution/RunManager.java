// Ersatz der IDE-Plattform (stand-in): die Run-Konfigurationen eines Projekts; Änderungen gehen auf RunManagerListener.TOPIC.
package com.intellij.execution;

import com.intellij.openapi.project.Project;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RunManager {
  private final Project project;
  private final List<RunnerAndConfigurationSettings> alle = new CopyOnWriteArrayList<>();
  private volatile RunnerAndConfigurationSettings gewaehlt;

  public RunManager(Project project) { this.project = project; }

  public static RunManager getInstance(Project project) { return project.getService(RunManager.class); }

  public List<RunnerAndConfigurationSettings> getAllSettings() { return List.copyOf(alle); }

  public RunnerAndConfigurationSettings getSelectedConfiguration() { return gewaehlt; }

  public void addConfiguration(RunnerAndConfigurationSettings s) {
    if (alle.contains(s)) return;
    alle.add(s);
    melde().runConfigurationAdded(s);
  }

  public void setSelectedConfiguration(RunnerAndConfigurationSettings s) {
    gewaehlt = s;
    melde().runConfigurationSelected(s);
  }

  private RunManagerListener melde() { return project.getMessageBus().syncPublisher(RunManagerListener.TOPIC); }
}
