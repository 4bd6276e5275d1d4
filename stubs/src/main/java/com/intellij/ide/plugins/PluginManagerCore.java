// Ersatz der IDE-Plattform (stand-in): findet ein Plugin über die META-INF/plugin.xml auf dem Klassenpfad.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public final class PluginManagerCore {
  /**
   * Reads each plugin.xml on the class path, not the platform's loaded plugins; null if no id
   * matches or reading fails.
   */
  public static IdeaPluginDescriptor getPlugin(PluginId id) {
    try {
      for (URL u : Collections.list(PluginManagerCore.class.getClassLoader().getResources("META-INF/plugin.xml"))) {
        try (InputStream ein = u.openStream()) {
          Element wurzel = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(ein).getDocumentElement();
          if (id.getIdString().equals(wert(wurzel, "id"))) return new IdeaPluginDescriptor(wert(wurzel, "version"));
        }
      }
    } catch (Exception e) {
      System.err.println("plugin.xml nicht lesbar: " + e);
    }
    return null;
  }

  private static String wert(Element wurzel, String name) {
    var l = wurzel.getElementsByTagName(name);
    return l.getLength() == 0 ? null : l.item(0).getTextContent().trim();
  }
}
