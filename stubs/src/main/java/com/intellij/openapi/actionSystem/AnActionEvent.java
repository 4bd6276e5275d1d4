// Ersatz der IDE-Plattform (stand-in): der Anlass einer Aktion mit ihrem Datenkontext.
package com.intellij.openapi.actionSystem;

public final class AnActionEvent {
  private final DataContext kontext;
  private final String ort;

  public AnActionEvent(DataContext kontext, String ort) {
    this.kontext = kontext;
    this.ort = ort;
  }

  public DataContext getDataContext() { return kontext; }

  public String getPlace() { return ort; }

  public <T> T getData(DataKey<T> schluessel) { return kontext.getData(schluessel); }
}
