// Ersatz der IDE-Plattform (stand-in): ein offenes Projekt über einem Ordner.
package com.intellij.openapi.project;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.Dienste;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.messages.MessageBus;

import java.nio.file.Path;

public final class Project implements Disposable {
  private final Path ordner;
  private final MessageBus bus = new MessageBus();
  private final Dienste dienste = new Dienste(this, this);

  public Project(Path ordner) { this.ordner = ordner.toAbsolutePath().normalize(); }

  public String getName() { return ordner.getFileName().toString(); }

  public String getBasePath() { return ordner.toString().replace('\\', '/'); }

  public boolean isDisposed() { return Disposer.isDisposed(this); }

  public <T> T getService(Class<T> art) { return dienste.hole(art); }

  public MessageBus getMessageBus() { return bus; }

  /**
   * Unlike the platform's project, this has an empty body; isDisposed becomes true only through
   * Disposer's own record of disposed objects.
   */
  @Override
  public void dispose() {}

  @Override
  public String toString() { return "Project " + getName(); }
}
