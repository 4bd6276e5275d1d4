// Ersatz der IDE-Plattform (stand-in): die gesammelte Ausgabe eines beendeten Prozesses.
package com.intellij.execution.process;

public final class ProcessOutput {
  private final String stdout;
  private final int code;
  private final boolean zeit;

  ProcessOutput(String stdout, int code, boolean zeit) {
    this.stdout = stdout;
    this.code = code;
    this.zeit = zeit;
  }

  public String getStdout() { return stdout; }

  public int getExitCode() { return code; }

  public boolean isTimeout() { return zeit; }
}
