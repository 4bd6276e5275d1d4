// Ersatz der IDE-Plattform (stand-in): der Ausführer "Run".
package com.intellij.execution.executors;

import com.intellij.execution.Executor;

public final class DefaultRunExecutor {
  private static final Executor RUN = new Executor("Run");

  public static Executor getRunExecutorInstance() { return RUN; }
}
