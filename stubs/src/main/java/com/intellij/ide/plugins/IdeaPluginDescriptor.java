// Ersatz der IDE-Plattform (stand-in): Angaben eines Plugins aus seiner plugin.xml.
package com.intellij.ide.plugins;

public record IdeaPluginDescriptor(String version) {
  public String getVersion() { return version; }
}
