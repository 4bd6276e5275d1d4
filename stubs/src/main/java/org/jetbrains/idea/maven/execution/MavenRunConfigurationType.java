// Ersatz des Maven-Moduls der IDE (stand-in): baut aus den Einstellungen eine mvn-Befehlszeile im Arbeitsordner.
package org.jetbrains.idea.maven.execution;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.openapi.project.Project;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.idea.maven.project.MavenGeneralSettings;

public final class MavenRunConfigurationType {
  private static final ConfigurationType MAVEN = new ConfigurationType("MavenRunConfiguration", "Maven");

  /** mvn [-o] [-DskipTests] [-P a,!b] Ziele… */
  public static RunnerAndConfigurationSettings createRunnerAndConfigurationSettings(
      MavenGeneralSettings allgemein, MavenRunnerSettings lauf, MavenRunnerParameters p, Project project) {
    // Unlike the IDE, which stores these settings in a Maven run configuration, the stub builds an
    // mvn command keeping only offline and skip-tests.
    List<String> befehl = new ArrayList<>(List.of("mvn"));
    if (allgemein != null && allgemein.isWorkOffline()) befehl.add("-o");
    if (lauf != null && lauf.isSkipTests()) befehl.add("-DskipTests");
    List<String> profile = new ArrayList<>();
    for (Map.Entry<String, Boolean> e : p.getProfilesMap().entrySet()) profile.add((e.getValue() ? "" : "!") + e.getKey());
    if (!profile.isEmpty()) befehl.add("-P" + String.join(",", profile));
    befehl.addAll(p.getGoals());
    String name = Path.of(p.getWorkingDirPath()).getFileName() + " [" + String.join(",", p.getGoals()) + "]";
    return new RunnerAndConfigurationSettings(project, MAVEN, name, befehl, p.getWorkingDirPath());
  }
}
