// Ersatz der IDE-Plattform (stand-in): gradle-Läufe anlegen und Projekte mit `gradle -q tasks --all` neu einlesen.
package com.intellij.openapi.externalSystem.util;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.externalSystem.importing.ImportSpecBuilder;
import com.intellij.openapi.externalSystem.model.DataNode;
import com.intellij.openapi.externalSystem.model.ExternalProjectInfo;
import com.intellij.openapi.externalSystem.model.ProjectKeys;
import com.intellij.openapi.externalSystem.model.ProjectSystemId;
import com.intellij.openapi.externalSystem.model.execution.ExternalSystemTaskExecutionSettings;
import com.intellij.openapi.externalSystem.model.project.ProjectData;
import com.intellij.openapi.externalSystem.model.task.TaskData;
import com.intellij.openapi.externalSystem.service.project.ProjectDataManager;
import com.intellij.openapi.externalSystem.service.project.manage.ProjectDataImportListener;
import com.intellij.openapi.project.Project;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class ExternalSystemUtil {
  private static final ConfigurationType GRADLE = new ConfigurationType("GradleRunConfiguration", "Gradle");

  /** gradle [Skriptparameter…] Aufgaben… im Projektordner. */
  public static RunnerAndConfigurationSettings createExternalSystemRunnerAndConfigurationSettings(
      ExternalSystemTaskExecutionSettings e, Project project, ProjectSystemId system) {
    // The system argument is ignored, and the run always calls the gradle command found on the
    // PATH, instead of the platform's run configuration for that system.
    List<String> befehl = new ArrayList<>(List.of("gradle"));
    String p = e.getScriptParameters();
    if (p != null && !p.isBlank()) befehl.addAll(List.of(p.trim().split("\\s+")));
    befehl.addAll(e.getTaskNames());
    String name = Path.of(e.getExternalProjectPath()).getFileName() + " [" + String.join(",", e.getTaskNames()) + "]";
    return new RunnerAndConfigurationSettings(project, GRADLE, name, befehl, e.getExternalProjectPath());
  }

  public static void refreshProjects(ImportSpecBuilder spec) {
    Project project = spec.getProject();
    String pfad = project.getBasePath();
    // Unlike the platform import, this refreshes only when the base path holds build.gradle or
    // build.gradle.kts, ignores the spec's system and reads tasks from the text output of gradle,
    // so no modules or dependencies enter the model.
    if (!Files.exists(Path.of(pfad, "build.gradle")) && !Files.exists(Path.of(pfad, "build.gradle.kts"))) return;
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      try {
        Process p = new ProcessBuilder("gradle", "-q", "tasks", "--all").directory(new File(pfad))
            .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        p.getOutputStream().close();
        String aus = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) throw new IllegalStateException("gradle endete mit " + p.exitValue());
        DataNode<ProjectData> wurzel = new DataNode<>(ProjectKeys.PROJECT, new ProjectData());
        // Gruppen: eine Zeile "X tasks" über Strichen, darunter "name - Beschreibung" bis zur Leerzeile.
        String gruppe = "", vorige = "";
        for (String z : aus.split("\\R")) {
          if (z.matches("-+") && vorige.endsWith(" tasks")) {
            // A heading "Build tasks" gives the group "build"; the heading "Other tasks" gives a
            // null group.
            gruppe = vorige.substring(0, vorige.length() - 6).toLowerCase();
            if (gruppe.equals("other")) gruppe = null;
          } else if (z.isBlank()) {
            gruppe = "";
          } else if (!"".equals(gruppe)) {
            String[] t = z.split(" - ", 2);
            wurzel.createChild(ProjectKeys.TASK, new TaskData(t[0].trim(), gruppe, t.length > 1 ? t[1].trim() : null, pfad));
          }
          vorige = z;
        }
        if (project.isDisposed()) return;
        ProjectDataManager.getInstance().updateExternalProjectData(project, new ExternalProjectInfo(pfad, wurzel));
        System.out.println("Gradle: eingelesen " + pfad + " (" + wurzel.getChildren().size() + " Aufgaben)");
        project.getMessageBus().syncPublisher(ProjectDataImportListener.TOPIC).onImportFinished(pfad);
      } catch (Exception e) {
        System.err.println("Gradle: Einlesen von " + pfad + " gescheitert: " + e.getMessage());
      }
    });
  }
}
