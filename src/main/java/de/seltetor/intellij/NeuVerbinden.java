package de.seltetor.intellij;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAware;

import org.jetbrains.annotations.NotNull;

/**
 * Der Eintrag „Neu verbinden": verwirft die Verbindung und verbindet
 * frisch.
 *
 * <p>Ohne diesen Eintrag versucht die Verbindung es von selbst alle drei
 * Sekunden erneut und liest dabei die Zugangsdaten jedes Mal neu ein.
 *
 * <p>{@link DumbAware}: Verbinden braucht keinen Index.
 */
public final class NeuVerbinden extends AnAction implements DumbAware {

    /**
     * Aborts the current socket and starts an attempt on the connection thread at once, instead of
     * waiting for the next three-second tick.
     */
    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        OsirisVerbindung.get().neu();
    }
}
