// Ersatz des Maven-Moduls der IDE (stand-in): Ordner, Ziele und Profile eines Maven-Laufs.
package org.jetbrains.idea.maven.execution;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MavenRunnerParameters {
  private String ordner;
  private List<String> ziele = List.of();
  private Map<String, Boolean> profile = new LinkedHashMap<>();

  public String getWorkingDirPath() { return ordner; }

  public void setWorkingDirPath(String ordner) { this.ordner = ordner; }

  public List<String> getGoals() { return ziele; }

  /**
   * Keeps the given list itself, even null; the platform copies it into its own list.
   */
  public void setGoals(List<String> ziele) { this.ziele = ziele; }

  public Map<String, Boolean> getProfilesMap() { return profile; }

  public void setProfilesMap(Map<String, Boolean> profile) { this.profile = profile; }
}
