// Ersatz der IDE-Plattform (stand-in): das Thema der Läufe auf dem Projektbus.
package com.intellij.execution;

import com.intellij.util.messages.Topic;

public final class ExecutionManager {
  public static final Topic<ExecutionListener> EXECUTION_TOPIC = Topic.create("laeufe", ExecutionListener.class);
}
