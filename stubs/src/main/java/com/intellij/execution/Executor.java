// Ersatz der IDE-Plattform (stand-in): die Art, wie ein Lauf ausgeführt wird (Run, Debug).
package com.intellij.execution;

public record Executor(String id) {
  public String getId() { return id; }
}
