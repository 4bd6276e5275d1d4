// Ersatz der IDE-Plattform (stand-in): ein schlichter modaler Dialog zum Bearbeiten einer Run-Konfiguration (OK oder Abbrechen).
package com.intellij.execution.impl;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.openapi.project.Project;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class RunDialog {
  /** OK übernimmt den Namen und gibt true; Abbrechen oder Schließen gibt false. */
  public static boolean editConfiguration(Project project, RunnerAndConfigurationSettings s, String titel) {
    // Only the name is editable and project is unused; the platform dialog edits the whole
    // configuration.
    JTextField name = new JTextField(s.getName(), 30);
    JPanel inhalt = new JPanel(new BorderLayout());
    inhalt.add(name, BorderLayout.NORTH);
    inhalt.add(new JLabel(String.join(" ", s.getBefehl()) + "  (in " + s.getOrdner() + ")"));
    boolean ok = zeige(titel, inhalt);
    if (ok) s.setName(name.getText().trim());
    return ok;
  }

  static boolean zeige(String titel, Component inhalt) {
    JDialog d = new JDialog((Frame) null, titel, true);
    boolean[] ok = {false};
    JButton ja = new JButton("OK");
    ja.addActionListener(e -> { ok[0] = true; d.dispose(); });
    JButton nein = new JButton("Abbrechen");
    nein.addActionListener(e -> d.dispose());
    JPanel knoepfe = new JPanel();
    knoepfe.add(ja);
    knoepfe.add(nein);
    d.add(inhalt);
    d.add(knoepfe, BorderLayout.SOUTH);
    d.pack();
    d.setLocationRelativeTo(null);
    d.setVisible(true);
    return ok[0];
  }
}
