package de.seltetor.intellij;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.ProjectActivity;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Beim Öffnen eines Projekts: den Projektbeobachter starten und die
 * Projektliste an Osiris senden.
 */
public final class OsirisStart implements ProjectActivity {

  @Nullable
  @Override
  public Object execute(@NotNull Project project,
                        @NotNull Continuation<? super Unit> weiter) {
    // Runs later on the UI thread, so execute returns without suspending. The project may be
    // closed before this runs, hence the disposal check.
    ApplicationManager.getApplication().invokeLater(() -> {
      if (project.isDisposed()) return;
      project.getService(ProjektBeobachter.class).starte();
      OsirisVerbindung.get().sendeProjekte();
    });
    // kehrt sofort zurück, ohne zu suspendieren
    return Unit.INSTANCE;
  }
}
