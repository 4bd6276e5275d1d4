// Ersatz der IDE-Plattform (stand-in): Angaben eines Plugins aus seiner plugin.xml.
package com.intellij.ide.plugins;

public final class IdeaPluginDescriptor {
  private final String version;

  IdeaPluginDescriptor(String version) { this.version = version; }

  public String getVersion() { return version; }
}
