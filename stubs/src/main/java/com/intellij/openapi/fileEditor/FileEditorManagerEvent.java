// Ersatz der IDE-Plattform (stand-in): ein Reiterwechsel.
package com.intellij.openapi.fileEditor;

public final class FileEditorManagerEvent {}
