// Ersatz der IDE-Plattform (stand-in): die Kennung eines Plugins.
package com.intellij.openapi.extensions;

public record PluginId(String kennung) {
  public static PluginId getId(String kennung) { return new PluginId(kennung); }

  public String getIdString() { return kennung; }
}
