// Ersatz der IDE-Plattform (stand-in): die Schwere eines Befunds, nach Rang geordnet.
package com.intellij.lang.annotation;

public final class HighlightSeverity implements Comparable<HighlightSeverity> {
  public static final HighlightSeverity WARNING = new HighlightSeverity(300);
  public static final HighlightSeverity ERROR = new HighlightSeverity(400);

  private final int rang;

  private HighlightSeverity(int rang) { this.rang = rang; }

  @Override
  public int compareTo(HighlightSeverity o) { return Integer.compare(rang, o.rang); }
}
