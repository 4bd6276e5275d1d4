// Ersatz der IDE-Plattform (stand-in): die Markierungen eines Dokuments, gesetzt von der Analyse.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.markup.MarkupModel;
import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.WeakHashMap;

public final class DocumentMarkupModel {
  private static final Map<Document, MarkupModel> MODELLE = new WeakHashMap<>();

  public static MarkupModel forDocument(Document dokument, Project project, boolean anlegen) {
    synchronized (MODELLE) {
      // The project argument is ignored, so all projects share one markup model per document,
      // whereas the platform keeps a separate model for each project.
      return anlegen ? MODELLE.computeIfAbsent(dokument, d -> new MarkupModel()) : MODELLE.get(dokument);
    }
  }
}
