// Ersatz der IDE-Plattform (stand-in): eine Liste von Markierungen.
package com.intellij.openapi.editor.markup;

import java.util.List;

public final class MarkupModel {
  private volatile List<RangeHighlighter> markierungen = List.of();

  public RangeHighlighter[] getAllHighlighters() { return markierungen.toArray(new RangeHighlighter[0]); }

  public void setze(List<RangeHighlighter> neu) { markierungen = List.copyOf(neu); }
}
