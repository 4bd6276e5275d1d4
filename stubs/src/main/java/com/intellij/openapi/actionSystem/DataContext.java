// Ersatz der IDE-Plattform (stand-in): der Datenkontext einer Aktion.
package com.intellij.openapi.actionSystem;

public interface DataContext {
  <T> T getData(DataKey<T> schluessel);
}
