// Ersatz der IDE-Plattform (stand-in): die Arten der Compiler-Meldungen.
package com.intellij.openapi.compiler;

public enum CompilerMessageCategory { ERROR, WARNING, INFORMATION }
