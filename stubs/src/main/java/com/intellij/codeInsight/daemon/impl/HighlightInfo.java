// Ersatz der IDE-Plattform (stand-in): ein Befund der Analyse (Schwere, Text, Anfang im Dokument).
package com.intellij.codeInsight.daemon.impl;

import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.editor.markup.RangeHighlighter;

public final class HighlightInfo {
  private final HighlightSeverity schwere;
  private final String text;
  private final int anfang;

  public HighlightInfo(HighlightSeverity schwere, String text, int anfang) {
    this.schwere = schwere;
    this.text = text;
    this.anfang = anfang;
  }

  public static HighlightInfo fromRangeHighlighter(RangeHighlighter h) {
    return h.befund() instanceof HighlightInfo i ? i : null;
  }

  public HighlightSeverity getSeverity() { return schwere; }

  public String getDescription() { return text; }

  public int getStartOffset() { return anfang; }
}
