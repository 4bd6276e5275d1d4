// Ersatz der IDE-Plattform (stand-in): startet einen Befehl und sammelt seine Ausgabe bis zum Ende oder zur Frist.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

public class CapturingProcessHandler {
  private final Process prozess;
  private final Charset zeichensatz;

  public CapturingProcessHandler(GeneralCommandLine befehl) throws ExecutionException {
    prozess = befehl.createProcess();
    zeichensatz = befehl.getCharset();
  }

  public ProcessOutput runProcess(int fristMs) {
    ByteArrayOutputStream aus = new ByteArrayOutputStream();
    Thread a = sammle(prozess.getInputStream(), aus);
    // Stderr is drained and discarded; the platform also captures it.
    Thread f = sammle(prozess.getErrorStream(), OutputStream.nullOutputStream());
    try {
      prozess.getOutputStream().close();
      if (!prozess.waitFor(fristMs, TimeUnit.MILLISECONDS)) {
        prozess.destroyForcibly();
        // Drops the stdout read so far; the platform returns it with the timeout flag set.
        return new ProcessOutput("", -1, true);
      }
      a.join(1000);
      f.join(1000);
    } catch (IOException | InterruptedException e) {
      prozess.destroyForcibly();
      return new ProcessOutput("", -1, false);
    }
    return new ProcessOutput(aus.toString(zeichensatz), prozess.exitValue(), false);
  }

  private static Thread sammle(InputStream in, OutputStream ziel) {
    Thread t = new Thread(() -> {
      try (in) {
        in.transferTo(ziel);
      } catch (IOException ignoriert) { }
    }, "Ausgabe");
    t.setDaemon(true);
    t.start();
    return t;
  }
}
