// Ersatz der IDE-Plattform (stand-in): ein Werkzeugfenster; sein Disposable hängt am Projekt.
package com.intellij.openapi.wm;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.content.ContentManager;

public final class ToolWindow {
  private final Disposable disposable = new Disposable() { public void dispose() {} }; // je Fenster ein eigenes
  private final ContentManager inhalte = new ContentManager();

  public ToolWindow(Project project) { Disposer.register(project, disposable); }

  public Disposable getDisposable() { return disposable; }

  public ContentManager getContentManager() { return inhalte; }
}
