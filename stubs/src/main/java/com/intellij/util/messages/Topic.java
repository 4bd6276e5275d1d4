// Ersatz der IDE-Plattform (stand-in): ein Thema des Nachrichtenbusses.
package com.intellij.util.messages;

public final class Topic<L> {
  private final String name;
  private final Class<L> art;

  public Topic(String name, Class<L> art) {
    this.name = name;
    this.art = art;
  }

  public static <L> Topic<L> create(String name, Class<L> art) { return new Topic<>(name, art); }

  public Class<L> getListenerClass() { return art; }

  @Override
  public String toString() { return name; }
}
