// Ersatz der IDE-Plattform (stand-in): der Anlass einer Aktion mit ihrem Datenkontext.
package com.intellij.openapi.actionSystem;

public final class AnActionEvent {
  private final DataContext kontext;

  public AnActionEvent(DataContext kontext, String ort) { this.kontext = kontext; }

  public <T> T getData(DataKey<T> schluessel) { return kontext.getData(schluessel); }
}
