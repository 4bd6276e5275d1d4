// Ersatz des Maven-Moduls der IDE (stand-in): Einstellungen der Maven-Läufe.
package org.jetbrains.idea.maven.execution;

public final class MavenRunnerSettings {
  private boolean ohneTests;

  public boolean isSkipTests() { return ohneTests; }

  public void setSkipTests(boolean ohneTests) { this.ohneTests = ohneTests; }

  @Override
  public MavenRunnerSettings clone() {
    MavenRunnerSettings k = new MavenRunnerSettings();
    k.ohneTests = ohneTests;
    return k;
  }
}
