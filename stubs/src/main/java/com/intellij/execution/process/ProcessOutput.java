// Ersatz der IDE-Plattform (stand-in): die gesammelte Ausgabe eines beendeten Prozesses.
package com.intellij.execution.process;

public record ProcessOutput(String stdout, int code, boolean zeit) {
  public String getStdout() { return stdout; }

  public int getExitCode() { return code; }

  public boolean isTimeout() { return zeit; }
}
