// Ersatz der IDE-Plattform (stand-in): kennzeichnet, was ohne Index läuft.
package com.intellij.openapi.project;

public interface DumbAware {}
