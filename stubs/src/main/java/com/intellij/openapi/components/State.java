// Ersatz der IDE-Plattform (stand-in): Name und Ablage eines gespeicherten Zustands (hier nur im Speicher).
package com.intellij.openapi.components;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface State {
  String name();

  Storage[] storages() default {};
}
