// Ersatz der IDE-Plattform (stand-in): verzögerte Aufträge, hier stets auf dem Swing-Thread; endet mit dem Eltern-Disposable.
package com.intellij.util;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.concurrency.AppExecutorUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

public final class Alarm implements Disposable {
  /**
   * Only SWING_THREAD exists here; the platform also offers POOLED_THREAD.
   */
  public enum ThreadToUse { SWING_THREAD }

  private final List<Future<?>> auftraege = new CopyOnWriteArrayList<>();
  private volatile boolean weg;

  public Alarm(ThreadToUse faden, Disposable eltern) { Disposer.register(eltern, this); }

  public void addRequest(Runnable r, int millis) {
    if (weg) return;
    auftraege.add(AppExecutorUtil.getAppScheduledExecutorService().schedule(
        () -> SwingUtilities.invokeLater(() -> { if (!weg) r.run(); }), millis, TimeUnit.MILLISECONDS));
  }

  public void cancelAllRequests() {
    for (Future<?> f : auftraege) f.cancel(false);
    auftraege.clear();
  }

  @Override
  public void dispose() {
    weg = true;
    cancelAllRequests();
  }
}
