// Ersatz der IDE-Plattform (stand-in): die Schwere eines Befunds, nach Rang geordnet.
package com.intellij.lang.annotation;

public final class HighlightSeverity implements Comparable<HighlightSeverity> {
  public static final HighlightSeverity WARNING = new HighlightSeverity("WARNING", 300);
  public static final HighlightSeverity ERROR = new HighlightSeverity("ERROR", 400);

  private final String name;
  private final int rang;

  private HighlightSeverity(String name, int rang) {
    this.name = name;
    this.rang = rang;
  }

  @Override
  public int compareTo(HighlightSeverity o) { return Integer.compare(rang, o.rang); }

  @Override
  public String toString() { return name; }
}
