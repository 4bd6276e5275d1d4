// Ersatz der IDE-Plattform (stand-in): die Kennung eines externen Bausystems.
package com.intellij.openapi.externalSystem.model;

public record ProjectSystemId(String id) {
  public String getId() { return id; }
}
