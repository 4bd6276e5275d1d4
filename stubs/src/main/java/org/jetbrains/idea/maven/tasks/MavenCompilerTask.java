// Ersatz des Maven-Moduls der IDE (stand-in): ein Ziel einer pom, an eine Phase des Baus gehängt; gleich nach beidem.
package org.jetbrains.idea.maven.tasks;

public record MavenCompilerTask(String pom, String ziel) {
  public String getProjectPath() { return pom; }

  public String getGoal() { return ziel; }
}
