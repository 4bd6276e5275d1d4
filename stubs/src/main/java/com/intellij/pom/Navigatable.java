// Ersatz der IDE-Plattform (stand-in): etwas, wohin man springen kann.
package com.intellij.pom;

public interface Navigatable {}
