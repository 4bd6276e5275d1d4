// Ersatz des Maven-Moduls der IDE (stand-in): die an Phasen gehängten Maven-Ziele eines Projekts, mit Hörern.
package org.jetbrains.idea.maven.tasks;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MavenTasksManager {
  public enum Phase { BEFORE_COMPILE, AFTER_COMPILE, BEFORE_REBUILD, AFTER_REBUILD }

  public interface Listener {
    void compileTasksChanged();
  }

  private final Map<Phase, LinkedHashSet<MavenCompilerTask>> aufgaben = new EnumMap<>(Phase.class);
  private final List<Listener> hoerer = new CopyOnWriteArrayList<>();

  public static MavenTasksManager getInstance(Project project) { return project.getService(MavenTasksManager.class); }

  public synchronized List<MavenCompilerTask> getTasks(Phase p) { return List.copyOf(aufgaben.getOrDefault(p, new LinkedHashSet<>())); }

  public void addCompileTasks(Collection<MavenCompilerTask> neu, Phase p) {
    synchronized (this) { aufgaben.computeIfAbsent(p, k -> new LinkedHashSet<>()).addAll(neu); }
    for (Listener l : hoerer) l.compileTasksChanged();
  }

  public void removeCompileTasks(Collection<MavenCompilerTask> weg, Phase p) {
    synchronized (this) { aufgaben.getOrDefault(p, new LinkedHashSet<>()).removeAll(weg); }
    for (Listener l : hoerer) l.compileTasksChanged();
  }

  public void addListener(Listener l, Disposable eltern) {
    hoerer.add(l);
    Disposer.register(eltern, () -> hoerer.remove(l));
  }
}
