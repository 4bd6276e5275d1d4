// Ersatz des Maven-Moduls der IDE (stand-in): die Maven-Einstellungen eines Projekts; das Neu-Einlesen meldet sich auf der Konsole.
package org.jetbrains.idea.maven.project;

import com.intellij.openapi.project.Project;

import java.nio.file.Files;
import java.nio.file.Path;

public final class MavenProjectsManager {
  private final Project project;
  private final MavenGeneralSettings einstellungen = new MavenGeneralSettings();

  public MavenProjectsManager(Project project) { this.project = project; }

  public static MavenProjectsManager getInstance(Project project) { return project.getService(MavenProjectsManager.class); }

  public MavenGeneralSettings getGeneralSettings() { return einstellungen; }

  public void forceUpdateAllProjectsOrFindAllAvailablePomFiles() {
    // Only reports whether pom.xml exists; the IDE re-reads and reimports the Maven projects
    // instead.
    Path pom = Path.of(project.getBasePath(), "pom.xml");
    System.out.println(Files.exists(pom) ? "Maven: neu eingelesen " + pom : "Maven: keine pom.xml in " + project.getBasePath());
  }
}
