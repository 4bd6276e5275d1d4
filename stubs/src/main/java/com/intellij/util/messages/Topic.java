// Ersatz der IDE-Plattform (stand-in): ein Thema des Nachrichtenbusses.
package com.intellij.util.messages;

public final class Topic<L> {
  private final Class<L> art;

  private Topic(Class<L> art) { this.art = art; }

  public static <L> Topic<L> create(String name, Class<L> art) { return new Topic<>(art); }

  public Class<L> getListenerClass() { return art; }
}
