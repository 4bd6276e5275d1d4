// Ersatz der IDE-Plattform (stand-in): übersetzt alle .java-Dateien des Projektordners mit javax.tools in einen Wegwerf-Ordner.
package com.intellij.openapi.compiler;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

public final class CompilerManager {
  private static final Set<String> AUSGELASSEN = Set.of("target", "build", "out");
  private final Project project;

  public CompilerManager(Project project) { this.project = project; }

  public static CompilerManager getInstance(Project project) { return project.getService(CompilerManager.class); }

  public void make(CompileStatusNotification fertig) { rebuild(fertig); }

  /** Ohne Zwischenstände übersetzt jeder Bau alles, im Hintergrund; die Rückmeldung kommt im UI-Thread. */
  public void rebuild(CompileStatusNotification fertig) {
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      List<CompilerMessage> meldungen = new ArrayList<>();
      boolean abgebrochen = false;
      try {
        uebersetze(meldungen);
      } catch (Exception e) {
        System.err.println("Bau abgebrochen: " + e);
        abgebrochen = true;
      }
      CompileContext k = new CompileContext(meldungen);
      boolean ab = abgebrochen;
      ApplicationManager.getApplication().invokeLater(() -> fertig.finished(ab,
          k.getMessages(CompilerMessageCategory.ERROR).length, k.getMessages(CompilerMessageCategory.WARNING).length, k));
    });
  }

  private void uebersetze(List<CompilerMessage> meldungen) throws Exception {
    Path basis = Path.of(project.getBasePath());
    List<File> quellen;
    try (Stream<Path> s = Files.walk(basis)) {
      quellen = s.filter(p -> p.toString().endsWith(".java") && Files.isRegularFile(p) && !ausgelassen(basis.relativize(p)))
          .map(Path::toFile).toList();
    }
    if (quellen.isEmpty()) return;
    JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
    DiagnosticCollector<JavaFileObject> befunde = new DiagnosticCollector<>();
    // Class files go to a temporary folder that is deleted right after, so a build leaves no
    // output, while the platform writes to module output folders.
    Path aus = Files.createTempDirectory("osiris-bau");
    try (StandardJavaFileManager dateien = javac.getStandardFileManager(befunde, null, null)) {
      // No classpath or module settings are passed and annotation processing is off; the platform
      // builds each module with its dependencies.
      javac.getTask(null, dateien, befunde, List.of("-d", aus.toString(), "-proc:none", "-Xlint:all"), null,
          dateien.getJavaFileObjectsFromFiles(quellen)).call();
    } finally {
      try (Stream<Path> s = Files.walk(aus)) { s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete()); }
    }
    for (Diagnostic<? extends JavaFileObject> d : befunde.getDiagnostics()) {
      CompilerMessageCategory art = switch (d.getKind()) {
        case ERROR -> CompilerMessageCategory.ERROR;
        case WARNING, MANDATORY_WARNING -> CompilerMessageCategory.WARNING;
        default -> CompilerMessageCategory.INFORMATION;
      };
      VirtualFile datei = d.getSource() == null ? null : new VirtualFile(Path.of(d.getSource().toUri()));
      OpenFileDescriptor ziel = datei == null || d.getLineNumber() < 1 ? null
          : new OpenFileDescriptor(project, datei, (int) d.getLineNumber() - 1, (int) Math.max(0, d.getColumnNumber() - 1));
      meldungen.add(new CompilerMessage(art, d.getMessage(null), datei, ziel));
    }
  }

  /** Ausgabe- und versteckte Ordner gehören nicht zu den Quellen. */
  private static boolean ausgelassen(Path relativ) {
    for (Path teil : relativ) if (teil.toString().startsWith(".") || AUSGELASSEN.contains(teil.toString())) return true;
    return false;
  }
}
