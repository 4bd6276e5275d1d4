// Ersatz der IDE-Plattform (stand-in): ein laufender Prozess; startNotify reicht seine Zeilen und sein Ende an die Hörer.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProcessHandler {
  private final Process prozess;
  private final String befehl;
  private final List<ProcessListener> hoerer = new CopyOnWriteArrayList<>();

  public ProcessHandler(Process prozess, String befehl) {
    this.prozess = prozess;
    this.befehl = befehl;
  }

  public void addProcessListener(ProcessListener l) { hoerer.add(l); }

  /** Liest stdout und stderr zeilenweise und meldet danach das Ende mit dem Exit-Code. */
  public void startNotify() {
    melde(befehl + "\n", ProcessOutputTypes.SYSTEM);
    Thread aus = lies(prozess.getInputStream(), ProcessOutputTypes.STDOUT);
    Thread fehler = lies(prozess.getErrorStream(), ProcessOutputTypes.STDERR);
    Thread ende = new Thread(() -> {
      try {
        int code = prozess.waitFor();
        aus.join(10_000);
        fehler.join(10_000);
        // The handler prints this line itself; in the platform it comes from an attached
        // ProcessTerminatedListener.
        melde("\nProcess finished with exit code " + code + "\n", ProcessOutputTypes.SYSTEM);
        for (ProcessListener l : hoerer) l.processTerminated(new ProcessEvent(null, code));
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }, "Prozessende");
    ende.setDaemon(true);
    ende.start();
  }

  public void destroyProcess() {
    prozess.descendants().forEach(ProcessHandle::destroy);
    prozess.destroy();
  }

  private void melde(String text, Key<?> art) {
    for (ProcessListener l : hoerer) l.onTextAvailable(new ProcessEvent(text, 0), art);
  }

  private Thread lies(InputStream ein, Key<?> art) {
    Thread t = new Thread(() -> {
      // Always decodes with the JVM default charset; the platform uses the command line's charset.
      try (BufferedReader r = new BufferedReader(new InputStreamReader(ein, Charset.defaultCharset()))) {
        for (String zeile; (zeile = r.readLine()) != null; ) melde(zeile + "\n", art);
      } catch (IOException ignoriert) { }
    }, "Prozessausgabe");
    t.setDaemon(true);
    t.start();
    return t;
  }
}
