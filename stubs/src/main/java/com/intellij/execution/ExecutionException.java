// Ersatz der IDE-Plattform (stand-in): ein Prozess ließ sich nicht starten.
package com.intellij.execution;

public class ExecutionException extends Exception {
  public ExecutionException(String text, Throwable ursache) { super(text, ursache); }
}
