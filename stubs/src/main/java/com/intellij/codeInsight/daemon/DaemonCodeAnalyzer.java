// Ersatz der IDE-Plattform (stand-in): die Analyse; eine .java-Datei wird allein mit javax.tools übersetzt, die Ausgabe verworfen.
package com.intellij.codeInsight.daemon;

import com.intellij.codeInsight.daemon.impl.HighlightInfo;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.impl.DocumentMarkupModel;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.util.messages.Topic;
import com.sun.source.util.JavacTask;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;

public final class DaemonCodeAnalyzer {
  public static final Topic<DaemonListener> DAEMON_EVENT_TOPIC = Topic.create("analyse", DaemonListener.class);

  public interface DaemonListener {
    default void daemonFinished(Collection<? extends FileEditor> editoren) {}
  }

  /**
   * Only .java files get findings here, from compiling that one file alone with javac. IntelliJ's
   * DaemonCodeAnalyzer is instead obtained per project and runs the IDE's own highlighting passes
   * on every supported file type.
   */
  public static void analysiere(Project project, TextEditor editor) {
    if (project.isDisposed() || !editor.isValid()) return;
    Document dokument = editor.getEditor().getDocument();
    String text = dokument.getText();
    Path datei = editor.getFile().toNioPath();
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      List<RangeHighlighter> befunde = "java".equals(editor.getFile().getExtension())
          ? uebersetze(Path.of(project.getBasePath()), datei, text) : List.of();
      SwingUtilities.invokeLater(() -> {
        if (project.isDisposed()) return;
        DocumentMarkupModel.forDocument(dokument, project, true).setze(befunde);
        project.getMessageBus().syncPublisher(DAEMON_EVENT_TOPIC).daemonFinished(List.of(editor));
      });
    });
  }

  private static List<RangeHighlighter> uebersetze(Path basis, Path datei, String text) {
    JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
    if (javac == null) return List.of();
    JavaFileObject quelle = new SimpleJavaFileObject(datei.toUri(), JavaFileObject.Kind.SOURCE) {
      @Override
      public CharSequence getCharContent(boolean fehlerIgnorieren) { return text; }
    };
    List<String> quellen = new ArrayList<>();
    for (String q : List.of("src/main/java", "src/test/java", "src")) {
      if (Files.isDirectory(basis.resolve(q))) quellen.add(basis.resolve(q).toString());
    }
    if (quellen.isEmpty()) quellen.add(basis.toString());
    DiagnosticCollector<JavaFileObject> sammler = new DiagnosticCollector<>();
    List<String> optionen = List.of("-Xlint:all", "-proc:none", "-implicit:none", "-sourcepath", String.join(File.pathSeparator, quellen));
    try {
      ((JavacTask) javac.getTask(null, javac.getStandardFileManager(null, null, StandardCharsets.UTF_8), sammler, optionen, null, List.of(quelle))).analyze();
    } catch (IOException e) {
      System.err.println("Analyse gescheitert: " + e);
    }
    List<RangeHighlighter> befunde = new ArrayList<>();
    for (Diagnostic<? extends JavaFileObject> d : sammler.getDiagnostics()) {
      if (d.getSource() != quelle) continue;
      HighlightSeverity schwere = switch (d.getKind()) {
        case ERROR -> HighlightSeverity.ERROR;
        case WARNING, MANDATORY_WARNING -> HighlightSeverity.WARNING;
        default -> null;
      };
      if (schwere != null) befunde.add(new RangeHighlighter(new HighlightInfo(schwere, d.getMessage(null), (int) d.getStartPosition())));
    }
    return befunde;
  }
}
