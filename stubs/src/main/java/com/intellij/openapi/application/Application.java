// Ersatz der IDE-Plattform (stand-in): die Anwendung; der UI-Thread ist der von Swing.
package com.intellij.openapi.application;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.Dienste;
import com.intellij.util.messages.MessageBus;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.SwingUtilities;

public final class Application implements Disposable {
  private final MessageBus bus = new MessageBus();
  private final Dienste dienste = new Dienste(this, null);
  private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
    Thread t = new Thread(r, "Pool");
    t.setDaemon(true);
    return t;
  });

  /**
   * Plain Swing queue: it runs even while a modal dialog is open, unlike the platform's
   * modality-aware invokeLater.
   */
  public void invokeLater(Runnable r) { SwingUtilities.invokeLater(r); }

  public Future<?> executeOnPooledThread(Runnable r) { return pool.submit(r); }

  public <T> T getService(Class<T> art) { return dienste.hole(art); }

  public MessageBus getMessageBus() { return bus; }

  @Override
  public void dispose() { pool.shutdownNow(); }
}
