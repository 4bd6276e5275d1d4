/*
 * Locates a notes folder (a configured path, or a default under the home directory) and exposes it
 * as Gson JSON: a sorted tree of folders and text files, creation of new Markdown notes, and a
 * case-insensitive search over names and contents. wurzel() is re-read by every other method, so
 * each call follows the current settings. aufloesen() turns forward-slash relative paths into
 * canonical files and rejects anything outside the root, while relativ() converts back. The tree
 * walk and the search share the depth limit of 8 and the entry limit of 4000.
 */
package de.seltetor.intellij.lite;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/**
 * Der Ultrabrain — Markdown-Notizen von Osiris Lite: Baum, Anlegen, Suche.
 * Alles liegt im Ordner ~/Documents/Osiris (bzw. ~/Osiris oder der in den
 * Osiris-Einstellungen hinterlegte Pfad).
 */
final class Ultrabrain {

    private Ultrabrain() {}

    /** Wo das Gehirn liegt — eigener Pfad, sonst ~/Documents/Osiris bzw. ~/Osiris. */
    static File wurzel() {
        String eigen = OsirisEinstellungen.stand().ultrabrain;
        if (eigen != null && !eigen.isBlank()) return new File(eigen);
        File heim = new File(System.getProperty("user.home"));
        File dokumente = new File(heim, "Documents");
        // The chosen Osiris folder itself is not created here; baum reports its absence through
        // the "da" flag.
        return dokumente.isDirectory() ? new File(dokumente, "Osiris") : new File(heim, "Osiris");
    }

    private static final List<String> TEXT = List.of(".md", ".markdown", ".txt");

    /**
     * The suffix test ignores case, so "Plan.MD" counts, but a bare name "md" without a dot does
     * not.
     */
    static boolean istText(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        for (String e : TEXT) if (n.endsWith(e)) return true;
        return false;
    }

    /** Baum der Ordner und Textdateien unter der Wurzel (Name und relativer Pfad). */
    static JsonObject baum() {
        File w = wurzel();
        JsonObject raus = new JsonObject();
        raus.addProperty("wurzel", w.getAbsolutePath());
        raus.addProperty("da", w.isDirectory());
        // A one-element array lets every recursive call increment the same running count for the
        // whole tree.
        int[] zaehler = { 0 };
        raus.add("kinder", w.isDirectory() ? kinder(w, "", 0, zaehler) : new JsonArray());
        return raus;
    }

    private static final int HOECHSTENS_TIEFE = 8;
    private static final int HOECHSTENS_EINTRAEGE = 4000;

    private static JsonArray kinder(File ordner, String rel, int tiefe, int[] zaehler) {
        JsonArray liste = new JsonArray();
        File[] alle = ordner.listFiles();
        if (alle == null) return liste;
        // Sorting on !isDirectory puts folders first (false sorts before true), then orders by
        // lower-cased name.
        Arrays.sort(alle, Comparator.<File, Boolean>comparing(f -> !f.isDirectory())
                .thenComparing(f -> f.getName().toLowerCase(Locale.ROOT)));
        for (File f : alle) {
            // Once 4000 entries are counted, the remaining siblings are skipped, and each
            // enclosing level stops at its next check.
            if (zaehler[0] >= HOECHSTENS_EINTRAEGE) break;
            String name = f.getName();
            if (name.startsWith(".") || name.equals("node_modules")) continue;
            String pfad = rel.isEmpty() ? name : rel + "/" + name;
            if (f.isDirectory()) {
                // With the root's children at depth 0, folders from depth 8 on are left out
                // entirely, not listed as empty.
                if (tiefe >= HOECHSTENS_TIEFE) continue;
                JsonObject o = new JsonObject();
                o.addProperty("name", name);
                o.addProperty("pfad", pfad);
                o.addProperty("ordner", true);
                // The folder is counted before its contents, so it still appears even if its
                // subtree is cut off by the limit.
                zaehler[0]++;
                o.add("kinder", kinder(f, pfad, tiefe + 1, zaehler));
                liste.add(o);
            } else if (istText(name)) {
                JsonObject o = new JsonObject();
                o.addProperty("name", name);
                o.addProperty("pfad", pfad);
                o.addProperty("ordner", false);
                zaehler[0]++;
                liste.add(o);
            }
        }
        return liste;
    }

    /** Loest einen relativen Pfad streng innerhalb der Wurzel auf (sonst {@code null}). */
    static @Nullable File aufloesen(String rel) {
        if (rel == null) return null;
        try {
            File w = wurzel().getCanonicalFile();
            // Canonicalizing resolves ".." and symlinks, so "../x" lands outside the root.
            // Path.startsWith compares whole name elements, so a sibling such as "Osiris2" does
            // not pass as inside "Osiris".
            File f = new File(w, rel.replace('/', File.separatorChar)).getCanonicalFile();
            return f.toPath().startsWith(w.toPath()) ? f : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** Legt eine neue Notiz an (Dateiname ggf. mit .md) und liefert die Datei. */
    static @Nullable File neu(String ordnerRel, String name) {
        // Both slashes and the other characters forbidden in Windows file names become spaces, so
        // a name cannot reach into subfolders, e.g. "a/b" becomes "a b.md".
        String sauber = name == null ? "" : name.replaceAll("[\\\\/:*?\"<>|]", " ").trim();
        if (sauber.isEmpty()) return null;
        if (!istText(sauber)) sauber += ".md";
        File ordner = (ordnerRel == null || ordnerRel.isBlank()) ? wurzel() : aufloesen(ordnerRel);
        if (ordner == null) return null;
        File f = new File(ordner, sauber);
        // Round-trips the target through relativ and aufloesen to confirm the final file still
        // lies within the root.
        File geprueft = aufloesen(relativ(f));
        if (geprueft == null) return null;
        try {
            Files.createDirectories(ordner.toPath());
            // An existing note is returned untouched. Only a new file gets a heading built from
            // the name minus its extension.
            if (!f.exists()) {
                String titel = sauber.replaceAll("\\.(md|markdown|txt)$", "");
                Files.writeString(f.toPath(), "# " + titel + "\n\n", StandardCharsets.UTF_8);
            }
            return f;
        } catch (IOException e) {
            return null;
        }
    }

    /** Pfad einer Datei als relativer Unix-Pfad zur Wurzel. */
    static String relativ(File f) {
        try {
            return wurzel().getCanonicalFile().toPath()
                    .relativize(f.getCanonicalFile().toPath()).toString()
                    .replace(File.separatorChar, '/');
        } catch (IOException e) {
            return f.getName();
        }
    }

    /** Suche nach Text in Dateinamen und Inhalt (max. 80 Treffer). */
    static JsonArray suche(String text) {
        JsonArray treffer = new JsonArray();
        String s = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        File w = wurzel();
        // Queries shorter than two characters after trimming yield no hits.
        if (s.length() < 2 || !w.isDirectory()) return treffer;
        List<File> dateien = new ArrayList<>();
        sammle(w, 0, dateien);
        for (File f : dateien) {
            if (treffer.size() >= 80) break;
            String zeile = null;
            // A file-name match records an empty line and skips reading the content.
            if (f.getName().toLowerCase(Locale.ROOT).contains(s)) zeile = "";
            // Files of 2,000,000 bytes or more match only by name. Content that fails to read or
            // decode as UTF-8 counts as no match.
            if (zeile == null && f.length() < 2_000_000L) {
                try {
                    for (String z : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                        if (z.toLowerCase(Locale.ROOT).contains(s)) { zeile = z.trim(); break; }
                    }
                } catch (IOException | RuntimeException ignoriert) {}
            }
            if (zeile != null) {
                JsonObject o = new JsonObject();
                o.addProperty("pfad", relativ(f));
                o.addProperty("name", f.getName());
                // Longer lines are cut to 159 characters plus an ellipsis, 160 in total.
                o.addProperty("zeile", zeile.length() > 160 ? zeile.substring(0, 159) + "…" : zeile);
                treffer.add(o);
            }
        }
        return treffer;
    }

    private static void sammle(File ordner, int tiefe, List<File> raus) {
        File[] alle = ordner.listFiles();
        // The size limit is checked only when entering a folder, so one folder's files can push
        // the list past 4000.
        if (alle == null || raus.size() > HOECHSTENS_EINTRAEGE) return;
        for (File f : alle) {
            if (f.getName().startsWith(".")) continue;
            if (f.isDirectory()) {
                if (tiefe < HOECHSTENS_TIEFE) sammle(f, tiefe + 1, raus);
            } else if (istText(f.getName())) {
                raus.add(f);
            }
        }
    }

}
