// Ersatz der IDE-Plattform (stand-in): eine Markierung, die einen Analysebefund trägt.
package com.intellij.openapi.editor.markup;

public final class RangeHighlighter {
  private final Object befund;

  public RangeHighlighter(Object befund) { this.befund = befund; }

  public Object befund() { return befund; }
}
