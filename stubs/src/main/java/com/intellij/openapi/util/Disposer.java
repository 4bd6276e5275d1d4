// Ersatz der IDE-Plattform (stand-in): der Baum der Disposables, Kinder werden vor den Eltern geräumt.
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Collections;

public final class Disposer {
  private static final Map<Disposable, List<Disposable>> KINDER = new IdentityHashMap<>();
  private static final Set<Disposable> GERAEUMT = Collections.newSetFromMap(new IdentityHashMap<>());

  public static void register(Disposable eltern, Disposable kind) {
    synchronized (KINDER) {
      // This stub throws IllegalStateException when a child is registered under a parent that is
      // already disposed; the platform throws its IncorrectOperationException.
      if (GERAEUMT.contains(eltern)) throw new IllegalStateException("schon geräumt: " + eltern);
      KINDER.computeIfAbsent(eltern, k -> new ArrayList<>()).add(kind);
    }
  }

  public static boolean isDisposed(Disposable d) {
    synchronized (KINDER) { return GERAEUMT.contains(d); }
  }

  public static void dispose(Disposable d) {
    List<Disposable> kinder;
    synchronized (KINDER) {
      if (!GERAEUMT.add(d)) return;
      kinder = KINDER.remove(d);
      for (List<Disposable> l : KINDER.values()) l.remove(d);
    }
    if (kinder != null) for (int i = kinder.size() - 1; i >= 0; i--) dispose(kinder.get(i));
    try {
      d.dispose();
    } catch (RuntimeException e) {
      e.printStackTrace();
    }
  }
}
