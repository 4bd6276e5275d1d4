// Ersatz der IDE-Plattform (stand-in): ein schlichter modaler Dialog mit den Run-Konfigurationen; OK wählt die markierte.
package com.intellij.execution.impl;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.openapi.project.Project;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public final class EditConfigurationsDialog {
  private final Project project;

  public EditConfigurationsDialog(Project project) { this.project = project; }

  public void show() {
    RunManager rm = RunManager.getInstance(project);
    JDialog d = new JDialog((Frame) null, "Run/Debug Configurations", true);
    JList<RunnerAndConfigurationSettings> liste = new JList<>(rm.getAllSettings().toArray(new RunnerAndConfigurationSettings[0]));
    liste.setSelectedValue(rm.getSelectedConfiguration(), true);
    JButton ok = new JButton("OK");
    ok.addActionListener(e -> {
      RunnerAndConfigurationSettings s = liste.getSelectedValue();
      if (s != null && s != rm.getSelectedConfiguration()) rm.setSelectedConfiguration(s);
      d.dispose();
    });
    JButton nein = new JButton("Abbrechen");
    nein.addActionListener(e -> d.dispose());
    JPanel knoepfe = new JPanel();
    knoepfe.add(ok);
    knoepfe.add(nein);
    d.add(new JScrollPane(liste), BorderLayout.CENTER);
    d.add(knoepfe, BorderLayout.SOUTH);
    d.pack();
    d.setLocationRelativeTo(null);
    d.setVisible(true);
  }
}
