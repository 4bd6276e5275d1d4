// Ersatz der IDE-Plattform (stand-in): ein Knoten des eingelesenen Projektmodells.
package com.intellij.openapi.externalSystem.model;

import com.intellij.openapi.util.Key;

import java.util.ArrayList;
import java.util.List;

public final class DataNode<T> {
  private final Key<T> schluessel;
  private final T daten;
  private final List<DataNode<?>> kinder = new ArrayList<>();

  public DataNode(Key<T> schluessel, T daten) {
    this.schluessel = schluessel;
    this.daten = daten;
  }

  public Key<T> getKey() { return schluessel; }

  public T getData() { return daten; }

  public List<DataNode<?>> getChildren() { return kinder; }

  public <K> DataNode<K> createChild(Key<K> schluessel, K daten) {
    DataNode<K> k = new DataNode<>(schluessel, daten);
    kinder.add(k);
    return k;
  }
}
