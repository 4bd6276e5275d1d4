/*
 * Fills the Osiris tool window with its content. If JCEF is supported, it shows an OsirisPanel
 * tied to the window's lifetime; otherwise it shows a centered HTML hint on picking a runtime with
 * JCEF. DumbAware lets the window open while the IDE is indexing.
 */
package de.seltetor.intellij.lite;

import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;
import com.intellij.ui.jcef.JBCefApp;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NotNull;

/** Hängt Osiris als Werkzeugfenster in die IDE ein. */
public final class OsirisFensterFabrik implements ToolWindowFactory, DumbAware {

    @Override
    public void createToolWindowContent(@NotNull Project project, @NotNull ToolWindow fenster) {
        JComponent inhalt;
        // The panel needs JCEF, so it is created only when JCEF is available.
        if (JBCefApp.isSupported()) {
            OsirisPanel panel = new OsirisPanel(project);
            // Registering with the window's disposable disposes the panel together with the tool
            // window.
            Disposer.register(fenster.getDisposable(), panel);
            inhalt = panel.komponente();
        } else {
            // ohne JCEF kein Chat – stattdessen ein Hinweis
            inhalt = new JLabel("<html><div style='text-align:center;padding:16px'>"
                    + "Osiris braucht das eingebaute Chromium von IntelliJ (JCEF).<br>"
                    + "Help → Find Action → „Choose Boot Java Runtime for the IDE“ → eine Laufzeit mit JCEF wählen."
                    + "</div></html>", SwingConstants.CENTER);
        }
        // One content tab with an empty title that cannot be locked.
        Content c = ContentFactory.getInstance().createContent(inhalt, "", false);
        fenster.getContentManager().addContent(c);
    }
}
