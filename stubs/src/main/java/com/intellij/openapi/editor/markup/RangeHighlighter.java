// Ersatz der IDE-Plattform (stand-in): eine Markierung, die einen Analysebefund trägt.
package com.intellij.openapi.editor.markup;

public record RangeHighlighter(Object befund) {}
