// Ersatz der IDE-Plattform (stand-in): hört auf Ausgabe und Ende eines Prozesses.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

public interface ProcessListener {
  default void onTextAvailable(ProcessEvent event, Key outputType) {}

  default void processTerminated(ProcessEvent event) {}
}
