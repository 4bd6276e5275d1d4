// Ersatz der IDE-Plattform (stand-in): Lesezugriff; hier ohne Sperre.
package com.intellij.openapi.application;

import java.util.function.Supplier;

public final class ReadAction {
  public static <T> T compute(Supplier<T> rechnung) { return rechnung.get(); }
}
