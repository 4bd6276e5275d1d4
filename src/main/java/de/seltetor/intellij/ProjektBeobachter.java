/*
 * Project-level service that turns IDE activity into JSON messages and sends them over the shared
 * OsirisVerbindung connection, each message tagged by its "t" field. After starte subscribes to
 * the listeners, events for caret and selection, document edits, finished code analysis, and run
 * configurations or imports each reset their own Swing-thread Alarm. A burst of events therefore
 * ends in one send after the last one. Shared state links the scheduling side to the sending side:
 * letztesDokument holds the latest edited document, wartendeEditoren collects analysed editors,
 * and letzteProbleme keeps the last problem list sent per file so unchanged lists are skipped.
 * sendeStand pushes a full snapshot immediately.
 */
package de.seltetor.intellij;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.codeInsight.daemon.impl.HighlightInfo;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunManagerListener;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.event.CaretEvent;
import com.intellij.openapi.editor.event.CaretListener;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.event.EditorEventMulticaster;
import com.intellij.openapi.editor.impl.DocumentMarkupModel;
import com.intellij.openapi.editor.markup.MarkupModel;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.externalSystem.service.project.manage.ProjectDataImportListener;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.FileEditorManagerEvent;
import com.intellij.openapi.fileEditor.FileEditorManagerListener;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Alarm;
import com.intellij.util.messages.MessageBusConnection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Hört Editor, Dokumente, Probleme und Werkzeuge der IDE und schickt sie
 * entprellt über die gemeinsame Verbindung.
 */
@Service(Service.Level.PROJECT)
public final class ProjektBeobachter implements Disposable {

    /**
     * Documents longer than 2 * 1024 * 1024 = 2,097,152 characters are not sent; the length is
     * checked at send time, not when the edit is scheduled.
     */
    private static final int HOECHSTENS_ZEICHEN = 2 * 1024 * 1024;
    /**
     * probleme stops collecting once its list reaches this many entries, in the order the
     * highlighters are returned.
     */
    private static final int HOECHSTENS_PROBLEME = 300;

    private final Project project;
    /**
     * All four Alarms run on the Swing thread and have this service as parent, so their pending
     * requests end when the service is disposed.
     */
    private final Alarm editorTakt = new Alarm(Alarm.ThreadToUse.SWING_THREAD, this);
    private final Alarm dokumentTakt = new Alarm(Alarm.ThreadToUse.SWING_THREAD, this);
    private final Alarm problemTakt = new Alarm(Alarm.ThreadToUse.SWING_THREAD, this);
    private final Alarm werkzeugTakt = new Alarm(Alarm.ThreadToUse.SWING_THREAD, this);
    /**
     * Maps a file path to the JSON text of the last problem list sent for it; entries are only
     * added or replaced.
     */
    private final Map<String, String> letzteProbleme = new HashMap<>();
    /**
     * Editors reported by daemon runs since the last problem send; the same editor may appear more
     * than once.
     */
    private final List<FileEditor> wartendeEditoren = new ArrayList<>();
    /**
     * Only the most recently changed document is kept, so if two documents change within the 250
     * ms window, only the later one is sent.
     */
    private @Nullable Document letztesDokument;
    /**
     * Keeps starte from subscribing a second time.
     */
    private boolean gestartet;

    public ProjektBeobachter(Project project) {
        this.project = project;
    }

    /**
     * Fängt an zuzuhören; weitere Aufrufe tun nichts.
     */
    public void starte() {
        if (gestartet) {
            return;
        }
        gestartet = true;
        // The connection is tied to this disposable, so every subscription below ends when the
        // service is disposed.
        MessageBusConnection bus = project.getMessageBus().connect(this);
        bus.subscribe(FileEditorManagerListener.FILE_EDITOR_MANAGER, new FileEditorManagerListener() {
            @Override
            public void selectionChanged(@NotNull FileEditorManagerEvent event) {
                editorBald();
            }

            @Override
            public void fileClosed(@NotNull FileEditorManager source, @NotNull VirtualFile file) {
                editorBald();
            }
        });
        bus.subscribe(DaemonCodeAnalyzer.DAEMON_EVENT_TOPIC, new DaemonCodeAnalyzer.DaemonListener() {
            @Override
            public void daemonFinished(@NotNull Collection<? extends FileEditor> editoren) {
                problemeBald(editoren);
            }
        });
        bus.subscribe(RunManagerListener.TOPIC, new RunManagerListener() {
            @Override
            public void runConfigurationSelected(@Nullable RunnerAndConfigurationSettings settings) {
                werkzeugBald();
            }

            @Override
            public void runConfigurationAdded(@NotNull RunnerAndConfigurationSettings settings) {
                werkzeugBald();
            }

            @Override
            public void runConfigurationRemoved(@NotNull RunnerAndConfigurationSettings settings) {
                werkzeugBald();
            }

            @Override
            public void runConfigurationChanged(@NotNull RunnerAndConfigurationSettings settings) {
                werkzeugBald();
            }
        });
        bus.subscribe(ProjectDataImportListener.TOPIC, new ProjectDataImportListener() {
            @Override
            public void onImportFinished(@Nullable String projectPath) {
                werkzeugBald();
            }
        });
        // Maven ist optional — fehlt er, schweigt er.
        try {
            // Throwable is caught rather than Exception, so linkage errors from a missing plugin
            // are swallowed as well; the callback sends the merged phases.
            MavenLauf.beobachte(project, this, this::sendePhasen);
        } catch (Throwable ignoriert) {
            // Maven ist nicht da
        }
        // Gradle ist ebenso optional
        try {
            GradleLauf.beobachte(project, this, this::sendePhasen);
        } catch (Throwable ignoriert) {
            // Gradle ist nicht da
        }
        // The multicaster reports events from every editor in the application, which is why the
        // caret listener checks the project and dokumentBald checks file ownership.
        EditorEventMulticaster ereignisse = EditorFactory.getInstance().getEventMulticaster();
        ereignisse.addCaretListener(new CaretListener() {
            @Override
            public void caretPositionChanged(@NotNull CaretEvent event) {
                if (event.getEditor().getProject() == project) {
                    editorBald();
                }
            }
        }, this);
        ereignisse.addDocumentListener(new DocumentListener() {
            @Override
            public void documentChanged(@NotNull DocumentEvent event) {
                dokumentBald(event.getDocument());
            }
        }, this);
    }

    /**
     * Der ganze Stand, ein Mal: Editor, Werkzeuge und die Probleme des
     * vorderen Editors.
     */
    public void sendeStand() {
        // Sends at once, without debouncing; the problems are sent with immer=true, so they go out
        // even when unchanged since the last send.
        sendeEditor();
        sendeWerkzeug();
        FileEditor vorn = FileEditorManager.getInstance(project).getSelectedEditor();
        if (vorn != null) {
            sendeProbleme(List.of(vorn), true);
        }
    }

    /**
     * Entprellt: viele Änderungen kurz nacheinander ergeben eine Sendung.
     */
    private void werkzeugBald() {
        // Each call cancels the pending send and schedules a new one 200 ms later, so many run
        // configuration changes in a row produce one send.
        werkzeugTakt.cancelAllRequests();
        werkzeugTakt.addRequest(this::sendeWerkzeug, 200);
    }

    /**
     * Schickt die Start-Konfigurationen mit der gewählten, die Phasen und die
     * Gradle-Aufgaben.
     */
    private void sendeWerkzeug() {
        // Without a connection nothing is built or queued; a later event or sendeStand supplies
        // the data.
        if (project.isDisposed() || !OsirisVerbindung.get().verbunden()) {
            return;
        }
        sendeKonfigurationen();
        sendePhasen();
        try {
            JsonObject o = new JsonObject();
            o.addProperty("t", "gradle-aufgaben");
            o.addProperty("projekt", project.getBasePath());
            // Any failure here drops only the Gradle task message; konfigurationen and phasen have
            // already been sent.
            o.add("liste", GradleLauf.aufgabenListe(project));
            OsirisVerbindung.get().sende(o);
        } catch (Throwable ignoriert) {
            // Gradle fehlt oder schlief gerade
        }
    }

    private void sendeKonfigurationen() {
        RunManager rm = RunManager.getInstance(project);
        JsonArray liste = new JsonArray();
        for (RunnerAndConfigurationSettings s : rm.getAllSettings()) {
            JsonObject k = new JsonObject();
            k.addProperty("id", s.getUniqueID());
            k.addProperty("name", s.getName());
            k.addProperty("typ", s.getType().getDisplayName());
            liste.add(k);
        }
        RunnerAndConfigurationSettings gewaehlt = rm.getSelectedConfiguration();
        JsonObject o = new JsonObject();
        o.addProperty("t", "konfigurationen");
        o.addProperty("projekt", project.getBasePath());
        o.add("liste", liste);
        if (gewaehlt != null) {
            // "gewaehlt" repeats the unique ID used in the list and is omitted when no
            // configuration is selected.
            o.addProperty("gewaehlt", gewaehlt.getUniqueID());
        }
        OsirisVerbindung.get().sende(o);
    }

    /**
     * Schickt die Phasen von Maven und Gradle zusammengeführt; gleiche
     * Schlüssel werden aneinandergehängt.
     */
    void sendePhasen() {
        // The base path serves both as the Maven lookup key and as the "projekt" field, so without
        // it nothing is sent.
        if (project.isDisposed() || !OsirisVerbindung.get().verbunden() || project.getBasePath() == null) {
            return;
        }
        JsonObject phasen = new JsonObject();
        try {
            for (Map.Entry<String, JsonElement> e
                    : MavenLauf.phasen(project, project.getBasePath()).entrySet()) {
                phasen.add(e.getKey(), e.getValue());
            }
        } catch (Throwable ignoriert) {
            // Maven ist nicht da
        }
        try {
            for (Map.Entry<String, JsonElement> e : GradleLauf.phasen(project).entrySet()) {
                // Maven entries go in first, and a Gradle array for the same key is appended to
                // them. For example, Maven "build": ["a"] and Gradle "build": ["b"] give
                // ["a","b"]. A value that is not an array throws, and the catch keeps the entries
                // merged so far.
                JsonArray schon = phasen.has(e.getKey()) ? phasen.getAsJsonArray(e.getKey()) : new JsonArray();
                schon.addAll(e.getValue().getAsJsonArray());
                phasen.add(e.getKey(), schon);
            }
        } catch (Throwable ignoriert) {
            // Gradle fehlt oder schlief gerade
        }
        JsonObject o = new JsonObject();
        o.addProperty("t", "phasen");
        o.addProperty("projekt", project.getBasePath());
        o.add("phasen", phasen);
        OsirisVerbindung.get().sende(o);
    }

    private void editorBald() {
        editorTakt.cancelAllRequests();
        // Each selection change, closed file or caret move restarts a 120 ms timer.
        editorTakt.addRequest(this::sendeEditor, 120);
    }

    /**
     * Wo der Cursor im gewählten Text-Editor steht, dazu die offenen lokalen
     * Dateien.
     */
    private void sendeEditor() {
        if (project.isDisposed() || !OsirisVerbindung.get().verbunden()) {
            return;
        }
        FileEditorManager fem = FileEditorManager.getInstance(project);
        Editor editor = fem.getSelectedTextEditor();
        // If no text editor is selected, or its document has no file, nothing is sent.
        VirtualFile datei = editor == null ? null
                : FileDocumentManager.getInstance().getFile(editor.getDocument());
        if (datei == null || !datei.isInLocalFileSystem()) {
            return;
        }
        LogicalPosition pos = editor.getCaretModel().getLogicalPosition();
        JsonObject o = new JsonObject();
        o.addProperty("t", "editor");
        o.addProperty("datei", datei.getPath());
        o.addProperty("zeile", pos.line + 1);
        o.addProperty("spalte", pos.column + 1);
        JsonArray offen = new JsonArray();
        // Lists every open local file of this project, not only the selected one.
        for (VirtualFile f : fem.getOpenFiles()) {
            if (f.isInLocalFileSystem()) {
                offen.add(f.getPath());
            }
        }
        o.add("offen", offen);
        OsirisVerbindung.get().sende(o);
    }

    private void dokumentBald(Document dokument) {
        // Checked first because this listener runs on every edit in every project.
        if (!OsirisVerbindung.get().verbunden()) {
            return;
        }
        VirtualFile datei = FileDocumentManager.getInstance().getFile(dokument);
        if (datei == null || !datei.isInLocalFileSystem() || project.isDisposed()) {
            return;
        }
        // Nur Dokumente, die zu diesem Projekt gehören.
        if (OsirisVerbindung.projektFuer(datei.getPath()) != project) {
            return;
        }
        // Documents changed while not open in this project's editors are ignored.
        if (!FileEditorManager.getInstance(project).isFileOpen(datei)) {
            return;
        }
        letztesDokument = dokument;
        dokumentTakt.cancelAllRequests();
        dokumentTakt.addRequest(this::sendeDokument, 250);
    }

    private void sendeDokument() {
        // The field is read and cleared before sending, so a later edit schedules a fresh send
        // with its own document.
        Document dokument = letztesDokument;
        letztesDokument = null;
        if (dokument == null || dokument.getTextLength() > HOECHSTENS_ZEICHEN) {
            return;
        }
        VirtualFile datei = FileDocumentManager.getInstance().getFile(dokument);
        if (datei == null) {
            return;
        }
        JsonObject o = new JsonObject();
        o.addProperty("t", "dokument");
        o.addProperty("datei", datei.getPath());
        o.addProperty("inhalt", dokument.getText());
        // "gespeichert" is true when the document has no unsaved changes.
        o.addProperty("gespeichert", !FileDocumentManager.getInstance().isDocumentUnsaved(dokument));
        OsirisVerbindung.get().sende(o);
    }

    /**
     * Sammelt die Editoren, deren Analyse fertig ist, und schickt ihre
     * Probleme entprellt.
     */
    private void problemeBald(Collection<? extends FileEditor> editoren) {
        if (!OsirisVerbindung.get().verbunden()) {
            return;
        }
        // Editors pile up across daemon events until the timer fires; the lambda copies the list
        // and clears it, so sendeProbleme works on a snapshot.
        wartendeEditoren.addAll(editoren);
        problemTakt.cancelAllRequests();
        problemTakt.addRequest(() -> {
            List<FileEditor> liste = new ArrayList<>(wartendeEditoren);
            wartendeEditoren.clear();
            sendeProbleme(liste, false);
        }, 300);
    }

    private void sendeProbleme(List<? extends FileEditor> editoren, boolean immer) {
        if (project.isDisposed()) {
            return;
        }
        for (FileEditor fe : editoren) {
            // Only valid text editors have a document to read; other editors in the batch are
            // skipped without stopping the loop.
            if (!(fe instanceof TextEditor te) || !fe.isValid()) {
                continue;
            }
            VirtualFile datei = fe.getFile();
            if (datei == null || !datei.isInLocalFileSystem()) {
                continue;
            }
            Document dokument = te.getEditor().getDocument();
            // The markup model is read inside a read action.
            JsonArray liste = ReadAction.compute(() -> probleme(dokument));
            String schluessel = datei.getPath();
            String json = liste.toString();
            // With immer false, a list whose JSON text matches the last one sent for this path is
            // skipped; a file whose problems vanish still gets one empty list, because "[]"
            // differs from the stored text.
            if (!immer && json.equals(letzteProbleme.get(schluessel))) {
                continue;
            }
            letzteProbleme.put(schluessel, json);
            JsonObject o = new JsonObject();
            o.addProperty("t", "probleme");
            o.addProperty("datei", schluessel);
            o.add("liste", liste);
            OsirisVerbindung.get().sende(o);
        }
    }

    private JsonArray probleme(Document dokument) {
        JsonArray liste = new JsonArray();
        // Passing false means no markup model is created when none exists; in that case the list
        // stays empty.
        MarkupModel markierungen = DocumentMarkupModel.forDocument(dokument, project, false);
        if (markierungen == null) {
            return liste;
        }
        for (RangeHighlighter h : markierungen.getAllHighlighters()) {
            HighlightInfo info = HighlightInfo.fromRangeHighlighter(h);
            if (info == null || info.getDescription() == null) {
                continue;
            }
            // Severities below WARNING, such as weak warnings and information, are dropped.
            if (info.getSeverity().compareTo(HighlightSeverity.WARNING) < 0) {
                continue;
            }
            // The start offset is clamped into 0..length, so a highlighter left past the end of a
            // shortened document still maps to a line; offset 120 in a 100-character document
            // becomes 100.
            int versatz = Math.min(Math.max(0, info.getStartOffset()), dokument.getTextLength());
            int zeile = dokument.getLineNumber(versatz);
            JsonObject p = new JsonObject();
            p.addProperty("zeile", zeile + 1);
            // The column is the offset minus the line start, plus 1, so offset 57 on a line
            // starting at 50 gives column 8.
            p.addProperty("spalte", versatz - dokument.getLineStartOffset(zeile) + 1);
            p.addProperty("text", info.getDescription());
            // Any severity at ERROR or above is reported as "ERROR", and everything else as
            // "WARNING".
            p.addProperty("schwere", info.getSeverity().compareTo(HighlightSeverity.ERROR) >= 0 ? "ERROR" : "WARNING");
            liste.add(p);
            if (liste.size() >= HOECHSTENS_PROBLEME) {
                break;
            }
        }
        return liste;
    }

    @Override
    public void dispose() {
        // Drops references to pending editors and the document; the Alarms are cancelled through
        // their parent disposable.
        wartendeEditoren.clear();
        letztesDokument = null;
    }
}
