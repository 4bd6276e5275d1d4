// Ersatz der IDE-Plattform (stand-in): eine Verbindung zum Nachrichtenbus.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;

/**
 * A final class here; the platform declares an interface.
 */
public final class MessageBusConnection implements Disposable {
  private final MessageBus bus;

  MessageBusConnection(MessageBus bus) { this.bus = bus; }

  public <L> void subscribe(Topic<L> thema, L hoerer) {
    bus.abos.add(new MessageBus.Abo(this, thema, hoerer));
  }

  public void disconnect() {
    bus.abos.removeIf(a -> a.verbindung() == this);
  }

  @Override
  public void dispose() { disconnect(); }
}
