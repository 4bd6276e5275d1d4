// Ersatz der IDE-Plattform (stand-in): hört auf Bewegungen der Einfügemarke.
package com.intellij.openapi.editor.event;

public interface CaretListener {
  default void caretPositionChanged(CaretEvent event) {}
}
