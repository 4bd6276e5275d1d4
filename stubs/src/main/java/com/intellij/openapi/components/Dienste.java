// Ersatz der IDE-Plattform (stand-in): hält je Klasse eine Dienst-Instanz und räumt sie mit ihrem Eigentümer.
package com.intellij.openapi.components;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public final class Dienste {
  private final Disposable eigentuemer;
  private final Object argument;
  private final Map<Class<?>, Object> instanzen = new HashMap<>();

  /** {@code argument} geht an einen Konstruktor, der es nimmt, sonst der ohne Argumente. */
  public Dienste(Disposable eigentuemer, Object argument) {
    this.eigentuemer = eigentuemer;
    this.argument = argument;
  }

  public synchronized <T> T hole(Class<T> art) {
    Object da = instanzen.get(art);
    if (da != null) return art.cast(da);
    if (Disposer.isDisposed(eigentuemer)) return null;
    try {
      Constructor<?> k = null;
      for (Constructor<?> c : art.getDeclaredConstructors()) {
        if (c.getParameterCount() == 1 && c.getParameterTypes()[0].isInstance(argument)) k = c;
      }
      if (k == null) k = art.getDeclaredConstructor();
      k.setAccessible(true);
      T neu = art.cast(k.getParameterCount() == 1 ? k.newInstance(argument) : k.newInstance());
      instanzen.put(art, neu);
      if (neu instanceof Disposable d) Disposer.register(eigentuemer, d);
      return neu;
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Dienst " + art.getName() + " nicht anlegbar", e);
    }
  }
}
