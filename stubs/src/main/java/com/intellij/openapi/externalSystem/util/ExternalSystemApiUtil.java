// Ersatz der IDE-Plattform (stand-in): sucht Knoten im Projektmodell.
package com.intellij.openapi.externalSystem.util;

import com.intellij.openapi.externalSystem.model.DataNode;
import com.intellij.openapi.util.Key;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ExternalSystemApiUtil {
  @SuppressWarnings("unchecked")
  public static <T> Collection<DataNode<T>> findAllRecursively(DataNode<?> knoten, Key<T> schluessel) {
    List<DataNode<T>> raus = new ArrayList<>();
    for (DataNode<?> k : knoten.getChildren()) {
      // Keys match here only by identity; the platform's method compares them with equals.
      if (k.getKey() == schluessel) raus.add((DataNode<T>) k);
      raus.addAll(findAllRecursively(k, schluessel));
    }
    return raus;
  }
}
