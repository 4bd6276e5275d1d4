// Ersatz des Maven-Moduls der IDE (stand-in): hält die Lauf-Einstellungen eines Projekts.
package org.jetbrains.idea.maven.execution;

import com.intellij.openapi.project.Project;

public final class MavenRunner {
  private final MavenRunnerSettings einstellungen = new MavenRunnerSettings();

  public static MavenRunner getInstance(Project project) { return project.getService(MavenRunner.class); }

  public MavenRunnerSettings getSettings() { return einstellungen; }
}
