// Ersatz der IDE-Plattform (stand-in): die Wurzel eines eingelesenen Projekts.
package com.intellij.openapi.externalSystem.model.project;

public final class ProjectData {}
