// Ersatz der IDE-Plattform (stand-in): die Kennung eines Plugins.
package com.intellij.openapi.extensions;

public final class PluginId {
  private final String kennung;

  private PluginId(String kennung) { this.kennung = kennung; }

  public static PluginId getId(String kennung) { return new PluginId(kennung); }

  public String getIdString() { return kennung; }
}
