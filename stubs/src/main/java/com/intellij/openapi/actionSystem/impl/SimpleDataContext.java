// Ersatz der IDE-Plattform (stand-in): ein Datenkontext aus einer Tabelle.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataKey;

import java.util.HashMap;
import java.util.Map;

public final class SimpleDataContext implements DataContext {
  private final Map<DataKey<?>, Object> werte;

  private SimpleDataContext(Map<DataKey<?>, Object> werte) { this.werte = werte; }

  public static Builder builder() { return new Builder(); }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T getData(DataKey<T> schluessel) { return (T) werte.get(schluessel); }

  public static final class Builder {
    private final Map<DataKey<?>, Object> werte = new HashMap<>();

    public <T> Builder add(DataKey<T> schluessel, T wert) {
      werte.put(schluessel, wert);
      return this;
    }

    public DataContext build() { return new SimpleDataContext(new HashMap<>(werte)); }
  }
}
