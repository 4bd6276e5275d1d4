// Ersatz der IDE-Plattform (stand-in): die Aktionen nach Kennung (die des Plugins trägt der Starter aus plugin.xml ein).
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ActionManager {
  private static final ActionManager INSTANZ = new ActionManager();
  private final Map<String, AnAction> aktionen = new ConcurrentHashMap<>();

  /** Die Maven/Gradle-Aktionen, die das Plugin ruft: jede nennt ihre Kennung und die Datei ihres Datenkontexts. */
  private ActionManager() {
    for (String kennung : List.of("Maven.UpdateFolders", "Maven.DownloadAllSources", "Maven.DownloadAllDocs",
        "Maven.DownloadAllSourcesAndDocs", "Maven.ShowEffectivePom", "Maven.OpenSettingsXml",
        "Maven.ViewDependencyAnalyzer", "Gradle.ViewDependencyAnalyzer")) {
      registerAction(kennung, new AnAction() {
        @Override
        public void actionPerformed(AnActionEvent e) {
          VirtualFile datei = e.getData(CommonDataKeys.VIRTUAL_FILE);
          System.out.println("Aktion " + kennung + ": " + (datei == null ? "(keine Datei)" : datei.getPath()));
        }
      });
    }
  }

  public static ActionManager getInstance() { return INSTANZ; }

  public AnAction getAction(String kennung) { return aktionen.get(kennung); }

  public void registerAction(String kennung, AnAction aktion) { aktionen.put(kennung, aktion); }
}
