/*
 * Keeps a per-project, newest-first list of earlier chat sessions persisted in the workspace file.
 * merke moves an existing id or inserts a new one at the front and trims the list to HOECHSTENS,
 * vergiss removes by id, and liste hands out a copy. The methods that touch the list are
 * synchronized on the service instance.
 */
package de.seltetor.intellij.lite;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Merkt die früheren Chats je Projekt (gespeichert im Arbeitsbereich).
 *  Jeder Eintrag hält die Sitzungs-ID des Chats, einen lesbaren Titel und den Zeitpunkt der
 *  letzten Nutzung. */
@Service(Service.Level.PROJECT)
@State(name = "OsirisChats", storages = @Storage("$WORKSPACE_FILE$"))
public final class OsirisChats implements PersistentStateComponent<OsirisChats.Stand> {

    /**
     * Cap on stored chats; when an insert makes 51, the oldest (last) entry is dropped.
     */
    public static final int HOECHSTENS = 50;

    /**
     * Public mutable fields with defaults form the persisted shape of each entry.
     */
    public static final class Chat {
        public String id = "";      // Sitzungs-ID
        public String titel = "";   // lesbarer Titel
        public long zeit = 0L;      // letzte Nutzung (Epochen-Millis)
    }

    public static final class Stand {
        public List<Chat> chats = new ArrayList<>();
    }

    private Stand stand = new Stand();

    public static OsirisChats von(Project project) {
        return project.getService(OsirisChats.class);
    }

    /** Merkt oder aktualisiert einen Chat und hält die Liste kurz. */
    public synchronized void merke(String id, String titel) {
        // Null or blank ids are ignored, so no entry ever has an empty id.
        if (id == null || id.isBlank()) return;
        Chat alt = null;
        // The loop keeps the last match; only that one is removed below.
        for (Chat c : stand.chats) if (id.equals(c.id)) alt = c;
        if (alt != null) stand.chats.remove(alt);
        Chat c = new Chat();
        c.id = id;
        // A new non-blank title is shortened; otherwise the old title is kept, or "Chat" for a new
        // id.
        c.titel = (titel != null && !titel.isBlank()) ? kuerze(titel) : (alt != null ? alt.titel : "Chat");
        c.zeit = System.currentTimeMillis();
        // Front insertion keeps newest first, which liste relies on.
        stand.chats.add(0, c);
        while (stand.chats.size() > HOECHSTENS) stand.chats.remove(stand.chats.size() - 1);
    }

    /** Vergisst einen Chat. */
    public synchronized void vergiss(String id) {
        // A null id removes nothing.
        stand.chats.removeIf(c -> id != null && id.equals(c.id));
    }

    /** Neueste zuerst. */
    public synchronized List<Chat> liste() {
        // The list is copied, but the Chat objects in it are the same instances.
        return new ArrayList<>(stand.chats);
    }

    private static String kuerze(String s) {
        String t = s.replaceAll("\\s+", " ").trim();
        // E.g. a 75-character title becomes its first 59 characters plus "…", 60 in all.
        return t.length() > 60 ? t.substring(0, 59) + "…" : t;
    }

    @Override
    public synchronized @NotNull Stand getState() { return stand; }

    @Override
    public synchronized void loadState(@NotNull Stand neu) { stand = neu; }
}
