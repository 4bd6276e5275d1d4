// Ersatz der IDE-Plattform (stand-in): die Aktionen nach Kennung (die des Plugins trägt der Starter aus plugin.xml ein).
package com.intellij.openapi.actionSystem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ActionManager {
  private static final ActionManager INSTANZ = new ActionManager();
  private final Map<String, AnAction> aktionen = new ConcurrentHashMap<>();

  public static ActionManager getInstance() { return INSTANZ; }

  public AnAction getAction(String kennung) { return aktionen.get(kennung); }

  public void registerAction(String kennung, AnAction aktion) { aktionen.put(kennung, aktion); }
}
