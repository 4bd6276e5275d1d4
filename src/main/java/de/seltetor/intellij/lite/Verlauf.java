package de.seltetor.intellij.lite;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Verlaufsmitschrift — liest die Sitzungsdatei von Claude Code
 * ({@code ~/.claude/projects/<projekt>/<id>.jsonl}) zeilenweise ein.
 */
final class Verlauf {

    private Verlauf() {}

    /** Verlangte Form der Sitzungs-Id (ein sicheres Dateinamen-Stück). */
    static boolean istSitzung(String id) {
        // Only hex digits and hyphens, 8 to 64 characters, so the id cannot contain path
        // separators or dots.
        return id != null && id.matches("[0-9a-fA-F-]{8,64}");
    }

    /** Nur die letzten Zeilen werden gelesen. */
    private static final int HOECHSTENS_ZEILEN = 800;

    /** Die Roh-{@code jsonl}-Zeilen der Sitzung, oder leer, wenn nichts lesbar ist. */
    static List<String> lies(String projektPfad, String id) {
        List<String> raus = new ArrayList<>();
        if (!istSitzung(id)) return raus;
        File basis = new File(System.getProperty("user.home"), ".claude" + File.separator + "projects");
        File datei = null;
        if (projektPfad != null) {
            // Every non-alphanumeric character becomes '-', e.g. "/home/a/p" becomes "-home-a-p".
            File kandidat = new File(new File(basis, projektPfad.replaceAll("[^a-zA-Z0-9]", "-")), id + ".jsonl");
            if (kandidat.isFile()) datei = kandidat;
        }
        // Fallback: die Sitzung liegt womöglich in einem anderen
        // Projekt-Unterordner — dann in allen suchen.
        if (datei == null) {
            // The first folder holding the id wins, in listFiles order.
            File[] ordner = basis.listFiles(File::isDirectory);
            if (ordner != null) {
                for (File o : ordner) {
                    File k = new File(o, id + ".jsonl");
                    if (k.isFile()) { datei = k; break; }
                }
            }
        }
        if (datei == null) return raus;
        try {
            List<String> alle = Files.readAllLines(datei.toPath(), StandardCharsets.UTF_8);
            // With 1000 lines, reading starts at index 200. Blank lines are then dropped, so fewer
            // than 800 may come back.
            int ab = Math.max(0, alle.size() - HOECHSTENS_ZEILEN);
            for (int i = ab; i < alle.size(); i++) {
                String z = alle.get(i);
                if (!z.isBlank()) raus.add(z);
            }
        } catch (IOException | RuntimeException ignoriert) {
        }
        return raus;
    }
}
