// Ersatz der IDE-Plattform (stand-in): Text oder Ende eines Prozesses.
package com.intellij.execution.process;

public record ProcessEvent(String text, int code) {
  public String getText() { return text; }

  public int getExitCode() { return code; }
}
