// Ersatz des Maven-Moduls der IDE (stand-in): allgemeine Maven-Einstellungen.
package org.jetbrains.idea.maven.project;

public final class MavenGeneralSettings {
  private boolean offline;

  public boolean isWorkOffline() { return offline; }

  public void setWorkOffline(boolean offline) { this.offline = offline; }

  @Override
  public MavenGeneralSettings clone() {
    MavenGeneralSettings k = new MavenGeneralSettings();
    k.offline = offline;
    return k;
  }
}
