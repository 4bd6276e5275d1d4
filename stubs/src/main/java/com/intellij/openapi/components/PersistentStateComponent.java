// Ersatz der IDE-Plattform (stand-in): ein Dienst mit Zustand; der Zustand lebt hier nur im Speicher.
package com.intellij.openapi.components;

public interface PersistentStateComponent<T> {
  T getState();

  void loadState(T state);
}
