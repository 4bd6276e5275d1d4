// Ersatz der IDE-Plattform (stand-in): was zu einem gestarteten Lauf gehört.
package com.intellij.execution.runners;

import com.intellij.execution.RunnerAndConfigurationSettings;

public record ExecutionEnvironment(RunnerAndConfigurationSettings einstellungen) {
  public RunnerAndConfigurationSettings getRunnerAndConfigurationSettings() { return einstellungen; }
}
