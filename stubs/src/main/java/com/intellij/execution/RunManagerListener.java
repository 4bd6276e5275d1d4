// Ersatz der IDE-Plattform (stand-in): hört auf Änderungen der Run-Konfigurationen.
package com.intellij.execution;

import com.intellij.util.messages.Topic;

public interface RunManagerListener {
  Topic<RunManagerListener> TOPIC = Topic.create("runManager", RunManagerListener.class);

  default void runConfigurationSelected(RunnerAndConfigurationSettings settings) {}

  default void runConfigurationAdded(RunnerAndConfigurationSettings settings) {}

  default void runConfigurationRemoved(RunnerAndConfigurationSettings settings) {}

  default void runConfigurationChanged(RunnerAndConfigurationSettings settings) {}
}
