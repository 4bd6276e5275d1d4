// Ersatz der IDE-Plattform (stand-in): geplante Ausführung auf Daemon-Threads.
package com.intellij.util.concurrency;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public final class AppExecutorUtil {
  private static final ScheduledExecutorService APP = createBoundedScheduledExecutorService("App", 2);

  /**
   * A fresh pool per call here; the platform shares one backing pool.
   */
  public static ScheduledExecutorService createBoundedScheduledExecutorService(String name, int threads) {
    return Executors.newScheduledThreadPool(threads, r -> {
      Thread t = new Thread(r, name);
      t.setDaemon(true);
      return t;
    });
  }

  public static ScheduledExecutorService getAppScheduledExecutorService() { return APP; }
}
