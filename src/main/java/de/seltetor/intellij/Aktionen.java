package de.seltetor.intellij;

import com.google.gson.JsonObject;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.impl.EditConfigurationsDialog;
import com.intellij.execution.impl.RunDialog;
import com.intellij.ide.impl.ProjectUtil;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.ex.ActionUtil;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/** Kleine Aktionen in IntelliJ: Neu einlesen, Quellen laden, Ordner aktualisieren, effektive POM,
 *  Abhängigkeiten-Analyse, Konfigurationen und Phasen. Sie laufen im UI-Thread. Der Ordner ist der
 *  mitgeschickte, sonst der Projektordner. */
final class Aktionen {

  private static final Logger LOG = Logger.getInstance(Aktionen.class);

  private Aktionen() {}

  /**
   * Fields are read before switching to the UI thread. A message without "was" is dropped
   * silently, and an unknown "was" is only logged at debug level.
   */
  static void fuehreAus(OsirisVerbindung verbindung, JsonObject n) {
    String was = OsirisVerbindung.text(n, "was");
    String art = OsirisVerbindung.text(n, "art");
    String projektPfad = OsirisVerbindung.text(n, "projekt");
    String ordner = OsirisVerbindung.text(n, "ordner");
    if (was == null) return;
    ApplicationManager.getApplication().invokeLater(() -> {
      // The project is looked up by "projekt" first and by "ordner" only when "projekt" is absent.
      // If neither matches an open, undisposed project, nothing happens.
      Project project = OsirisVerbindung.projektFuer(projektPfad != null ? projektPfad : ordner);
      if (project == null || project.isDisposed()) return;
      // This may still be null if the project has no base path; loeseAus then builds a context
      // without a pom.
      String wurzel = ordner != null ? ordner : project.getBasePath();
      // Every art other than exactly "maven" takes the Gradle branch.
      boolean maven = "maven".equals(art);
      try {
        switch (was) {
          case "neu-einlesen" -> {
            if (maven) MavenLauf.neuEinlesen(project);
            else GradleLauf.neuEinlesen(project);
          }
          case "ordner-aktualisieren" -> loeseAus("Maven.UpdateFolders", project, wurzel, false);
          case "quellen-laden" -> {
            String welche = OsirisVerbindung.text(n, "welche");
            loeseAus("quellen".equals(welche) ? "Maven.DownloadAllSources"
                    : "doku".equals(welche) ? "Maven.DownloadAllDocs" : "Maven.DownloadAllSourcesAndDocs",
                project, wurzel, false);
          }
          case "effektive-pom" -> loeseAus("Maven.ShowEffectivePom", project, wurzel, true);
          case "settings-xml" -> loeseAus("Maven.OpenSettingsXml", project, wurzel, true);
          case "abhaengigkeiten-analyse" -> {
            // loeseAus returns false only when the action id is unknown, which is what triggers the
            // second lookup.
            if (!loeseAus(maven ? "Maven.ViewDependencyAnalyzer" : "Gradle.ViewDependencyAnalyzer", project, wurzel, true)) {
              // Ersatz über die Projektansicht, falls die erste Kennung fehlt.
              loeseAus("Maven.ProjectViewDependencyAnalyzer", project, wurzel, true);
            }
          }
          case "konfiguration-waehlen" -> {
            RunnerAndConfigurationSettings s = Laeufe.konfiguration(project, OsirisVerbindung.text(n, "konfiguration"));
            if (s != null) RunManager.getInstance(project).setSelectedConfiguration(s);
          }
          case "konfiguration-bearbeiten" -> {
            RunnerAndConfigurationSettings s = Laeufe.konfiguration(project, OsirisVerbindung.text(n, "konfiguration"));
            // An unknown or missing configuration id does not stop the dialog from opening.
            if (s != null) RunManager.getInstance(project).setSelectedConfiguration(s);
            ProjectUtil.focusProjectWindow(project, true);
            new EditConfigurationsDialog(project).show();
          }
          case "konfiguration-anlegen" -> legeKonfigurationAn(project, wurzel, maven, n);
          case "phase" -> {
            // Ein Ziel an eine Phase knüpfen (oder wieder lösen).
            String phase = OsirisVerbindung.text(n, "phase");
            String ziel = OsirisVerbindung.text(n, "ziel");
            // A missing "an" means attach. A value that is not a boolean throws, and the catch
            // below logs it.
            boolean an = !n.has("an") || n.get("an").getAsBoolean();
            // Leaving the switch here skips sendePhasen, so nothing is reported for an incomplete
            // request.
            if (phase == null || ziel == null) break;
            if (maven) MavenLauf.phase(project, wurzel, phase, ziel, an);
            else GradleLauf.phase(project, wurzel, phase, ziel, an);
            // The phase list is sent again after every change so the other side sees the new
            // state.
            project.getService(ProjektBeobachter.class).sendePhasen();
          }
          default -> LOG.debug("Osiris: unbekannte Aktion " + was);
        }
      } catch (Throwable fehler) {
        LOG.warn("Osiris: Aktion " + was + " fehlgeschlagen", fehler);
      }
    });
  }

  /** Eine Run-Konfiguration mit den mitgeschickten Zielen in IntelliJ anlegen und auswählen. Mit
   *  bearbeiten=true wird sie vorher zum Bearbeiten geöffnet; bricht man dort ab, wird sie nicht
   *  angelegt. */
  private static void legeKonfigurationAn(Project project, String wurzel, boolean maven, JsonObject n) {
    // With no goals, no configuration is built at all.
    List<String> ziele = Laeufe.liste(n, "ziele");
    if (ziele.isEmpty()) return;
    // A missing "optionen", or one that is not an object, counts as no options.
    JsonObject optionen = n.has("optionen") && n.get("optionen").isJsonObject()
            ? n.getAsJsonObject("optionen") : new JsonObject();
    RunnerAndConfigurationSettings s = maven
            ? MavenLauf.einstellungen(project, wurzel, ziele, optionen)
            : GradleLauf.einstellungen(project, wurzel, ziele, optionen);
    if (s == null) return;
    boolean bearbeiten = n.has("bearbeiten") && n.get("bearbeiten").getAsBoolean();
    if (bearbeiten) {
      ProjectUtil.focusProjectWindow(project, true);
      // Returning before addConfiguration means a cancelled edit leaves RunManager unchanged.
      if (!RunDialog.editConfiguration(project, s, "Modify Run Configuration")) return;
    }
    RunManager rm = RunManager.getInstance(project);
    // Added first, because only a registered configuration can become the selected one.
    rm.addConfiguration(s);
    rm.setSelectedConfiguration(s);
  }

  /** Eine IntelliJ-Aktion mit einem DataContext ausführen. Gibt es die Kennung nicht, passiert
   *  nichts und wir melden das (Rückgabe false). */
  private static boolean loeseAus(String kennung, Project project, @Nullable String wurzel, boolean nachVorn) {
    AnAction aktion = ActionManager.getInstance().getAction(kennung);
    if (aktion == null) return false;
    // Only a pom.xml directly in wurzel is used: for "/ws/app" that is "/ws/app/pom.xml". Without
    // one, the context carries only the project.
    VirtualFile pom = wurzel == null ? null
            : LocalFileSystem.getInstance().findFileByNioFile(Path.of(wurzel, "pom.xml"));
    SimpleDataContext.Builder zusammenhang = SimpleDataContext.builder().add(CommonDataKeys.PROJECT, project);
    if (pom != null) {
      zusammenhang.add(CommonDataKeys.VIRTUAL_FILE, pom);
      // Both the single-file key and the array key are set, because actions may read either one.
      zusammenhang.add(CommonDataKeys.VIRTUAL_FILE_ARRAY, new VirtualFile[] { pom });
    }
    DataContext kontext = zusammenhang.build();
    // The window is focused before invocation so that dialogs or editors the action opens appear
    // in front.
    if (nachVorn) ProjectUtil.focusProjectWindow(project, true);
    ActionUtil.invokeAction(aktion, kontext, "Osiris", null, null);
    // True means the action was found and invoked, not that it did anything.
    return true;
  }
}
