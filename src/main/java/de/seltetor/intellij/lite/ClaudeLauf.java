package de.seltetor.intellij.lite;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.application.ApplicationManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/** Startet Claude Code als Kind-Prozess und reicht seine Ausgabe Zeile für Zeile weiter.
 *  Eine Nachricht je Lauf: Prompt rein über stdin, Stream raus. */
final class ClaudeLauf {

    /** Wird auf jeder eintreffenden Ausgabezeile aufgerufen (Hintergrund-Thread!) und genau einmal
     *  beim Ende. */
    interface Hoerer {
        void zeile(String zeile);
        void ende(int exitCode, String fehlerText, boolean gestoppt);
    }

    /**
     * These are volatile because laeuft and stoppe read them on threads other than the one that
     * runs the process.
     */
    private volatile Process prozess;
    private volatile boolean gestoppt;

    boolean laeuft() {
        Process p = prozess;
        return p != null && p.isAlive();
    }

    /** Startet den Befehl. {@code nachricht} geht über stdin an Claude; danach wird stdin
     *  geschlossen. Antworten kommen über stdout. */
    void starte(GeneralCommandLine befehl, String nachricht, Hoerer hoerer) {
        // Reset before each run, so a stop of the previous run is not reported for this one.
        gestoppt = false;
        ApplicationManager.getApplication().executeOnPooledThread(() -> {
            Process p;
            try {
                p = befehl.createProcess();
            } catch (ExecutionException e) {
                hoerer.ende(-1, "Claude Code ließ sich nicht starten: " + e.getMessage(), false);
                return;
            }
            prozess = p;
            // Ein Stopp, der vor dem Prozess kam, beendet ihn jetzt.
            if (gestoppt) stoppe();

            StringBuilder fehler = new StringBuilder();
            // stderr is drained on its own thread, so a full stderr pipe cannot block the child
            // while stdout is read here.
            Thread leser = new Thread(() -> {
                try (var r = new BufferedReader(new InputStreamReader(p.getErrorStream(), StandardCharsets.UTF_8))) {
                    String z;
                    while ((z = r.readLine()) != null) synchronized (fehler) {
                        // Appending stops only once 4000 chars are reached, so the last line may
                        // overshoot that limit.
                        if (fehler.length() < 4000) fehler.append(z).append('\n');
                    }
                } catch (IOException ignored) {}
            }, "Osiris Claude stderr");
            leser.setDaemon(true);
            leser.start();

            // Closing the writer closes stdin, which tells Claude the prompt is complete.
            try (Writer w = new OutputStreamWriter(p.getOutputStream(), StandardCharsets.UTF_8)) {
                w.write(nachricht);
            } catch (IOException ignored) {
                // Claude kann vorher gescheitert sein – die Ursache steht dann in stderr
            }

            try (var r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
                String z;
                while ((z = r.readLine()) != null) {
                    if (!z.isBlank()) hoerer.zeile(z);
                }
            } catch (IOException ignored) {}

            int code;
            try {
                code = p.waitFor();
                // Gives the stderr reader up to 1 s to take in its last lines before the text is
                // read.
                leser.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                code = -1;
            }
            String text;
            synchronized (fehler) { text = fehler.toString().trim(); }
            // Cleared before ende, so a stoppe from inside the listener no longer targets this
            // finished process.
            prozess = null;
            hoerer.ende(code, text, gestoppt);
        });
    }

    /** Stoppt den laufenden Lauf. */
    void stoppe() {
        gestoppt = true;
        Process p = prozess;
        if (p == null) return;
        // Kind-Prozesse von Claude ebenfalls beenden
        p.toHandle().descendants().forEach(ProcessHandle::destroy);
        p.destroy();
    }
}
