// Ersatz der IDE-Plattform (stand-in): ein Befund der Analyse (Schwere, Text, Anfang im Dokument).
package com.intellij.codeInsight.daemon.impl;

import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.editor.markup.RangeHighlighter;

public record HighlightInfo(HighlightSeverity schwere, String text, int anfang) {
  public static HighlightInfo fromRangeHighlighter(RangeHighlighter h) {
    return h.befund() instanceof HighlightInfo i ? i : null;
  }

  public HighlightSeverity getSeverity() { return schwere; }

  public String getDescription() { return text; }

  public int getStartOffset() { return anfang; }
}
