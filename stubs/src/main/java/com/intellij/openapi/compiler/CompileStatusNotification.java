// Ersatz der IDE-Plattform (stand-in): Rückmeldung am Ende eines Baus.
package com.intellij.openapi.compiler;

public interface CompileStatusNotification {
  void finished(boolean aborted, int errors, int warnings, CompileContext compileContext);
}
