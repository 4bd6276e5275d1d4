// Ersatz der IDE-Plattform (stand-in): der Ausführer "Debug"; er läuft hier wie "Run".
package com.intellij.execution.executors;

import com.intellij.execution.Executor;

public final class DefaultDebugExecutor {
  private static final Executor DEBUG = new Executor("Debug");

  public static Executor getDebugExecutorInstance() { return DEBUG; }
}
