// Ersatz der IDE-Plattform (stand-in): Nachrichtenbus mit echtem Abonnieren und Veröffentlichen.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MessageBus {
  record Abo(MessageBusConnection verbindung, Topic<?> thema, Object hoerer) {}

  final List<Abo> abos = new CopyOnWriteArrayList<>();

  public MessageBusConnection connect(Disposable eltern) {
    MessageBusConnection v = new MessageBusConnection(this);
    Disposer.register(eltern, v);
    return v;
  }

  /** Ein Verteiler, der jeden Aufruf an alle Abonnenten des Themas weitergibt. */
  @SuppressWarnings("unchecked")
  public <L> L syncPublisher(Topic<L> thema) {
    Class<L> art = thema.getListenerClass();
    // Delivers only to this bus's own subscribers; the platform also broadcasts application topics
    // down to project buses.
    return (L) Proxy.newProxyInstance(art.getClassLoader(), new Class<?>[] {art}, (p, m, args) -> {
      if (m.getDeclaringClass() == Object.class) return m.invoke(this, args);
      for (Abo a : abos) {
        if (a.thema() != thema) continue;
        try {
          m.invoke(a.hoerer(), args);
        } catch (InvocationTargetException e) {
          e.getCause().printStackTrace();
        }
      }
      return null;
    });
  }
}
