// Ersatz der IDE-Plattform (stand-in): die offenen Projekte; Schließen meldet projectClosed und räumt das Projekt.
package com.intellij.openapi.project;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.messages.Topic;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ProjectManager {
  public static final Topic<ProjectManagerListener> TOPIC = Topic.create("projekte", ProjectManagerListener.class);
  private static final ProjectManager INSTANZ = new ProjectManager();
  private final List<Project> offen = new CopyOnWriteArrayList<>();

  public static ProjectManager getInstance() { return INSTANZ; }

  public Project[] getOpenProjects() { return offen.toArray(new Project[0]); }

  /** Öffnet den Ordner als Projekt (vom Starter gerufen). */
  public Project oeffne(Path ordner) {
    Project p = new Project(ordner);
    offen.add(p);
    return p;
  }

  public void schliesse(Project p) {
    if (!offen.remove(p)) return;
    ApplicationManager.getApplication().getMessageBus().syncPublisher(TOPIC).projectClosed(p);
    Disposer.dispose(p);
  }
}
