// Ersatz der IDE-Plattform (stand-in): die Inhalte eines Werkzeugfensters; der Starter zeigt sie an.
package com.intellij.ui.content;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ContentManager {
  private final List<Content> inhalte = new CopyOnWriteArrayList<>();

  public void addContent(Content c) { inhalte.add(c); }

  public List<Content> getContents() { return inhalte; }
}
