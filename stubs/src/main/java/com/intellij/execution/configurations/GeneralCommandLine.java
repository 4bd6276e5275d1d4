// Ersatz der IDE-Plattform (stand-in): eine Befehlszeile über ProcessBuilder.
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class GeneralCommandLine {
  /** CONSOLE: das Kind erbt die Umgebung dieses Prozesses. */
  public enum ParentEnvironmentType { CONSOLE }

  private final List<String> befehl = new ArrayList<>();
  private Charset zeichensatz = StandardCharsets.UTF_8;
  private File ordner;

  public GeneralCommandLine(String programm) { befehl.add(programm); }

  public GeneralCommandLine withParameters(List<String> parameter) { befehl.addAll(parameter); return this; }

  public GeneralCommandLine withCharset(Charset c) { zeichensatz = c; return this; }

  /**
   * Ignores the type; ProcessBuilder gives the child this JVM's environment, whereas the
   * platform's CONSOLE can load a shell environment.
   */
  public GeneralCommandLine withParentEnvironmentType(ParentEnvironmentType art) { return this; }

  public GeneralCommandLine withWorkDirectory(String pfad) { ordner = pfad == null ? null : new File(pfad); return this; }

  public Charset getCharset() { return zeichensatz; }

  public Process createProcess() throws ExecutionException {
    try {
      return new ProcessBuilder(befehl).directory(ordner).start();
    } catch (IOException e) {
      throw new ExecutionException(e.getMessage(), e);
    }
  }
}
