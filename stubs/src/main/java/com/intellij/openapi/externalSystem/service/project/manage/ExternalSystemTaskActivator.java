// Ersatz der IDE-Plattform (stand-in): an Phasen geknüpfte Aufgaben externer Projekte, mit Hörern.
package com.intellij.openapi.externalSystem.service.project.manage;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.externalSystem.model.ProjectSystemId;
import com.intellij.openapi.externalSystem.model.task.TaskData;
import com.intellij.openapi.util.Disposer;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ExternalSystemTaskActivator {
  public enum Phase { BEFORE_SYNC, AFTER_SYNC, BEFORE_COMPILE, AFTER_COMPILE, BEFORE_REBUILD, AFTER_REBUILD }

  public interface Listener {
    void tasksActivationChanged();
  }

  public record TaskActivationEntry(ProjectSystemId system, Phase phase, String pfad, String aufgabe) {}

  private final Set<TaskActivationEntry> eintraege = new CopyOnWriteArraySet<>();
  private final List<Listener> hoerer = new CopyOnWriteArrayList<>();

  public void addTask(TaskActivationEntry e) { if (eintraege.add(e)) melde(); }

  public void removeTask(TaskActivationEntry e) { if (eintraege.remove(e)) melde(); }

  /**
   * Unlike the platform, which also matches the task's owning system, this stub ignores the system
   * id: only phase, project path and task name count.
   */
  public boolean isTaskOfPhase(TaskData a, Phase p) {
    return eintraege.stream().anyMatch(e -> e.phase() == p && e.pfad().equals(a.pfad()) && e.aufgabe().equals(a.name()));
  }

  public void addListener(Listener l, Disposable eltern) {
    hoerer.add(l);
    Disposer.register(eltern, () -> hoerer.remove(l));
  }

  private void melde() { for (Listener l : hoerer) l.tasksActivationChanged(); }
}
