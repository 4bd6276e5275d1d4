/*
 * Locates the Claude Code command-line tool and asks it whether the user is logged in. finde tries
 * the configured path first, then per-OS default locations, every PATH directory and a few further
 * install folders, and returns the first existing file. befehl wraps a CLI path and separate
 * arguments into an IntelliJ command line. pruefe combines both to run "auth status --json" and
 * condenses the outcome into a Stand record.
 */
package de.seltetor.intellij.lite;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.util.EnvironmentUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/** Findet die installierte Claude-Code-CLI und fragt ihren Anmeldestand ab. */
final class ClaudeCli {

    /** Befehl, mit dem sich der Nutzer im Terminal bei der CLI anmeldet. */
    static final String ANMELDE_BEFEHL = "claude auth login";

    /**
     * Only static members; the class is never instantiated.
     */
    private ClaudeCli() {}

    /** Pfad zur CLI oder null, wenn nicht gefunden. Suchreihenfolge: Einstellung → bekannte
     *  Standardorte je Betriebssystem → PATH → weitere übliche Orte. */
    static @Nullable String finde() {
        String eigener = OsirisEinstellungen.stand().cliPfad;
        // The setting wins only if it names an existing regular file; a blank or stale path falls
        // through to the search.
        if (eigener != null && !eigener.isBlank() && new File(eigener).isFile()) return eigener;

        String heim = System.getProperty("user.home");
        List<File> orte = new ArrayList<>();
        // On Windows each PATH folder is probed for both names, the .exe before the .cmd.
        List<String> namen = SystemInfo.isWindows ? List.of("claude.exe", "claude.cmd") : List.of("claude");

        // bekannte Standardorte
        if (SystemInfo.isWindows) {
            orte.add(new File(heim, ".local\\bin\\claude.exe"));
        } else {
            orte.add(new File(heim, ".local/bin/claude"));
            orte.add(new File(heim, ".claude/local/claude"));
        }

        // PATH der Umgebung
        String pfad = EnvironmentUtil.getValue("PATH");
        // The process environment is used only when EnvironmentUtil yields null.
        if (pfad == null) pfad = System.getenv("PATH");
        if (pfad != null) {
            for (String ordner : pfad.split(File.pathSeparator)) {
                if (ordner.isBlank()) continue;
                // Folders are trimmed, and empty entries from doubled separators are skipped.
                for (String n : namen) orte.add(new File(ordner.trim(), n));
            }
        }
        if (SystemInfo.isWindows) {
            String appdata = System.getenv("APPDATA");
            if (appdata != null) orte.add(new File(appdata, "npm\\claude.cmd"));
        } else {
            orte.add(new File("/opt/homebrew/bin/claude"));
            orte.add(new File("/usr/local/bin/claude"));
        }

        // List order is the priority: on Linux ~/.local/bin/claude beats a claude found through
        // PATH, and PATH beats /usr/local/bin.
        for (File f : orte) if (f.isFile()) return f.getAbsolutePath();
        return null;
    }

    /** Befehl bauen. Argumente bleiben getrennt (kein String-Aufbau). */
    static GeneralCommandLine befehl(String cli, List<String> argumente, @Nullable String ordner) {
        // Arguments stay separate list items, so no shell quoting is involved; output is decoded
        // as UTF-8.
        GeneralCommandLine c = new GeneralCommandLine(cli).withParameters(argumente)
                .withCharset(StandardCharsets.UTF_8)
                .withParentEnvironmentType(GeneralCommandLine.ParentEnvironmentType.CONSOLE);
        // Without ordner the working directory stays at GeneralCommandLine's default.
        if (ordner != null) c.withWorkDirectory(ordner);
        return c;
    }

    /**
     * grund is "cli-fehlt", "zeit", "abgemeldet" or empty when logged in; weg is the reported
     * authMethod or empty; pfad is empty only when no CLI was found.
     */
    record Stand(boolean verbunden, String grund, String weg, String pfad) {}

    /** Auth-Status über `claude auth status --json`. */
    static Stand pruefe() {
        String cli = finde();
        if (cli == null) return new Stand(false, "cli-fehlt", "", "");
        ProcessOutput aus;
        try {
            // runProcess waits at most 20,000 ms and captures stdout and stderr.
            aus = new CapturingProcessHandler(befehl(cli, List.of("auth", "status", "--json"), null))
                    .runProcess(20_000);
        } catch (ExecutionException e) {
            // A start failure is reported like a missing CLI but keeps the path that failed.
            return new Stand(false, "cli-fehlt", "", cli);
        }
        if (aus.isTimeout()) return new Stand(false, "zeit", "", cli);

        try {
            // Malformed JSON throws and is caught below; valid non-object JSON also skips to the
            // exit-code rule.
            JsonElement e = JsonParser.parseString(aus.getStdout().trim());
            if (e.isJsonObject()) {
                JsonObject o = e.getAsJsonObject();
                // A missing loggedIn counts as logged out; a value Gson cannot read as boolean
                // throws and falls back to the exit code.
                boolean drin = o.has("loggedIn") && o.get("loggedIn").getAsBoolean();
                String weg = o.has("authMethod") && o.get("authMethod").isJsonPrimitive()
                        ? o.get("authMethod").getAsString() : "";
                // Once stdout is a JSON object the exit code is ignored; e.g.
                // {"loggedIn":true,"authMethod":"x"} gives Stand(true, "", "x", cli).
                return new Stand(drin, drin ? "" : "abgemeldet", weg, cli);
            }
        } catch (RuntimeException ignored) { /* nicht lesbar */ }
        // Fallback: Exit-Code 0 heißt angemeldet
        return aus.getExitCode() == 0
                ? new Stand(true, "", "", cli)
                : new Stand(false, "abgemeldet", "", cli);
    }
}
