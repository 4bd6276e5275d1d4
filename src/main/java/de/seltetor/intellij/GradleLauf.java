/*
 * Wraps the IDE's external-system API for Gradle: it builds task run configurations, triggers a
 * project refresh, reads the imported task tree, and attaches or detaches tasks to the task
 * activator's phases. aufgaben collects the imported tasks linked to each root project.
 * aufgabenListe and phasen turn that into JSON, the first without inherited tasks, the second
 * grouped under every phase constant. phase, phasen and beobachte all go through the same
 * per-project task activator.
 */
package de.seltetor.intellij;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.externalSystem.importing.ImportSpecBuilder;
import com.intellij.openapi.externalSystem.model.DataNode;
import com.intellij.openapi.externalSystem.model.ExternalProjectInfo;
import com.intellij.openapi.externalSystem.model.ProjectKeys;
import com.intellij.openapi.externalSystem.model.execution.ExternalSystemTaskExecutionSettings;
import com.intellij.openapi.externalSystem.model.project.ProjectData;
import com.intellij.openapi.externalSystem.model.task.TaskData;
import com.intellij.openapi.externalSystem.service.project.ProjectDataManager;
import com.intellij.openapi.externalSystem.service.project.manage.ExternalProjectsManagerImpl;
import com.intellij.openapi.externalSystem.service.project.manage.ExternalSystemTaskActivator;
import com.intellij.openapi.externalSystem.util.ExternalSystemApiUtil;
import com.intellij.openapi.externalSystem.util.ExternalSystemUtil;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.gradle.util.GradleConstants;

/** Gradle in IntelliJ: Läufe anlegen, neu einlesen, eingelesene Aufgaben auflisten und an Phasen
 *  knüpfen. */
final class GradleLauf {

  private GradleLauf() {}

  @Nullable
  static RunnerAndConfigurationSettings einstellungen(Project project, String ordner, List<String> ziele, JsonObject optionen) {
    ExternalSystemTaskExecutionSettings einstellungen = new ExternalSystemTaskExecutionSettings();
    einstellungen.setExternalProjectPath(ordner);
    einstellungen.setTaskNames(new ArrayList<>(ziele));
    einstellungen.setExternalSystemIdString(GradleConstants.SYSTEM_ID.getId());
    if (optionen.has("offline") && optionen.get("offline").getAsBoolean())
      einstellungen.setScriptParameters("--offline");
    return ExternalSystemUtil.createExternalSystemRunnerAndConfigurationSettings(einstellungen, project, GradleConstants.SYSTEM_ID);
  }

  static void neuEinlesen(Project project) {
    // Refreshes all linked Gradle projects of the IDE project with a default import spec.
    ExternalSystemUtil.refreshProjects(new ImportSpecBuilder(project, GradleConstants.SYSTEM_ID));
  }

  /** Die eingelesenen Aufgaben, je Wurzelprojekt nur die mit ihm verknüpften. */
  private static List<TaskData> aufgaben(Project project) {
    List<TaskData> raus = new ArrayList<>();
    // Each linked root has its own structure; a root without an imported structure is skipped.
    for (ExternalProjectInfo info : ProjectDataManager.getInstance().getExternalProjectsData(project, GradleConstants.SYSTEM_ID)) {
      DataNode<ProjectData> struktur = info.getExternalProjectStructure();
      if (struktur == null) continue;
      for (DataNode<TaskData> knoten : ExternalSystemApiUtil.findAllRecursively(struktur, ProjectKeys.TASK)) {
        TaskData aufgabe = knoten.getData();
        // Only tasks linked to the root itself are kept: for root /p, a task linked to /p is kept
        // and one linked to /p/sub is dropped.
        if (aufgabe.getLinkedExternalProjectPath().equals(info.getExternalProjectPath())) raus.add(aufgabe);
      }
    }
    return raus;
  }

  /** Die eingelesenen Aufgaben als Liste, ohne die geerbten. */
  static JsonArray aufgabenListe(Project project) {
    JsonArray liste = new JsonArray();
    for (TaskData a : aufgaben(project)) {
      // Tasks flagged as inherited are left out of this list but still count in phasen.
      if (a.isInherited()) continue;
      JsonObject o = new JsonObject();
      o.addProperty("name", a.getName());
      // A task with no group is listed under "other"; a missing description is omitted rather than
      // sent as null.
      o.addProperty("gruppe", a.getGroup() == null ? "other" : a.getGroup());
      if (a.getDescription() != null) o.addProperty("beschreibung", a.getDescription());
      liste.add(o);
    }
    return liste;
  }

  /** Der Aktivator, der Aufgaben an Phasen knüpft. */
  private static ExternalSystemTaskActivator aktivator(Project project) {
    return ExternalProjectsManagerImpl.getInstance(project).getTaskActivator();
  }

  static void phase(Project project, String ordner, String phase, String ziel, boolean an) {
    // The phase text must equal a Phase constant name exactly; anything else makes valueOf throw
    // IllegalArgumentException, which the caller in Aktionen catches and logs.
    ExternalSystemTaskActivator.TaskActivationEntry eintrag = new ExternalSystemTaskActivator.TaskActivationEntry(
            GradleConstants.SYSTEM_ID, ExternalSystemTaskActivator.Phase.valueOf(phase), ordner, ziel);
    // The same entry of system id, phase, folder and task name is used for both directions.
    if (an) aktivator(project).addTask(eintrag); else aktivator(project).removeTask(eintrag);
  }

  static JsonObject phasen(Project project) {
    JsonObject raus = new JsonObject();
    List<TaskData> alle = aufgaben(project);
    // Every phase appears as a key, with an empty array when no task is attached, so the receiver
    // always gets the full set.
    for (ExternalSystemTaskActivator.Phase p : ExternalSystemTaskActivator.Phase.values()) {
      JsonArray ziele = new JsonArray();
      // Only the filtered root tasks are checked, so a task dropped by aufgaben never appears
      // here.
      for (TaskData a : alle) if (aktivator(project).isTaskOfPhase(a, p)) ziele.add(a.getName());
      raus.add(p.name(), ziele);
    }
    return raus;
  }

  static void beobachte(Project project, Disposable eltern, Runnable meldung) {
    // The listener is removed when eltern is disposed; meldung::run adapts the Runnable to the
    // activator's listener type.
    aktivator(project).addListener(meldung::run, eltern);
  }
}
