// Ersatz der IDE-Plattform (stand-in): eine Run-Konfiguration: Name, Art und die Befehlszeile, die sie ausführt.
package com.intellij.execution;

import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.openapi.project.Project;

import java.util.List;

public final class RunnerAndConfigurationSettings {
  private final Project project;
  private final ConfigurationType art;
  private final List<String> befehl;
  private final String ordner;
  private volatile String name;

  public RunnerAndConfigurationSettings(Project project, ConfigurationType art, String name, List<String> befehl, String ordner) {
    this.project = project;
    this.art = art;
    this.name = name;
    this.befehl = List.copyOf(befehl);
    this.ordner = ordner;
  }

  public Project getProject() { return project; }

  public ConfigurationType getType() { return art; }

  public String getName() { return name; }

  public void setName(String name) { this.name = name; }

  public String getUniqueID() { return art.getId() + "." + name; }

  public List<String> getBefehl() { return befehl; }

  public String getOrdner() { return ordner; }

  @Override
  public String toString() { return name + ": " + String.join(" ", befehl) + " (in " + ordner + ")"; }
}
