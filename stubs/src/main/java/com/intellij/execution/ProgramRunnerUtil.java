// Ersatz der IDE-Plattform (stand-in): startet die Befehlszeile einer Run-Konfiguration und meldet den Prozess auf EXECUTION_TOPIC.
package com.intellij.execution;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;

import java.io.File;
import java.io.IOException;

public final class ProgramRunnerUtil {
  /**
   * Runs the command directly; start failures only go to stderr, not to the platform's error UI.
   */
  public static void executeConfiguration(RunnerAndConfigurationSettings s, Executor ausfuehrer) {
    Process prozess;
    try {
      prozess = new ProcessBuilder(s.getBefehl()).directory(new File(s.getOrdner())).start();
      prozess.getOutputStream().close();
    } catch (IOException | RuntimeException e) {
      System.err.println("Lauf '" + s.getName() + "' nicht gestartet: " + e.getMessage());
      return;
    }
    ProcessHandler handler = new ProcessHandler(prozess, String.join(" ", s.getBefehl()));
    s.getProject().getMessageBus().syncPublisher(ExecutionManager.EXECUTION_TOPIC)
        .processStarted(ausfuehrer.getId(), new ExecutionEnvironment(s), handler);
    handler.startNotify();
  }
}
