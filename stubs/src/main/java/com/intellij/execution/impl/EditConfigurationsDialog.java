// Ersatz der IDE-Plattform (stand-in): ein schlichter modaler Dialog mit den Run-Konfigurationen; OK wählt die markierte.
package com.intellij.execution.impl;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.openapi.project.Project;

import javax.swing.JList;
import javax.swing.JScrollPane;

public final class EditConfigurationsDialog {
  private final Project project;

  public EditConfigurationsDialog(Project project) { this.project = project; }

  /**
   * Only picks a configuration; unlike the platform dialog, nothing can be added, edited or
   * removed here.
   */
  public void show() {
    RunManager rm = RunManager.getInstance(project);
    JList<RunnerAndConfigurationSettings> liste = new JList<>(rm.getAllSettings().toArray(new RunnerAndConfigurationSettings[0]));
    liste.setSelectedValue(rm.getSelectedConfiguration(), true);
    RunnerAndConfigurationSettings s = RunDialog.zeige("Run/Debug Configurations", new JScrollPane(liste)) ? liste.getSelectedValue() : null;
    if (s != null && s != rm.getSelectedConfiguration()) rm.setSelectedConfiguration(s);
  }
}
