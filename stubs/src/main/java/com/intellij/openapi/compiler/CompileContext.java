// Ersatz der IDE-Plattform (stand-in): die Meldungen eines Baus.
package com.intellij.openapi.compiler;

import java.util.List;

public record CompileContext(List<CompilerMessage> meldungen) {
  public CompilerMessage[] getMessages(CompilerMessageCategory art) {
    return meldungen.stream().filter(m -> m.getCategory() == art).toArray(CompilerMessage[]::new);
  }
}
