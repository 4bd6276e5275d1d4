/*
 * Application-wide settings held in a single Stand bean and persisted to osiris-lite.xml. stand()
 * returns the live object from the service, so field changes made through it are what gets saved.
 */
package de.seltetor.intellij.lite;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;

import org.jetbrains.annotations.NotNull;

/** Einstellungen: woran wir uns anmelden und womit Claude läuft. Gespeichert auf Anwendungsebene. */
@Service(Service.Level.APP)
@State(name = "OsirisLite", storages = @Storage("osiris-lite.xml"))
public final class OsirisEinstellungen implements PersistentStateComponent<OsirisEinstellungen.Stand> {

    /**
     * Public fields with defaults; a fresh Stand supplies the defaults before anything is loaded.
     */
    public static final class Stand {
        public String server = "https://konto.example";
        public String email = "";
        public String name = "";
        public String modell = "sonnet";
        public String modus = "acceptEdits";
        /**
         * ClaudeCli.finde uses this only if it names an existing file, otherwise searches.
         */
        public String cliPfad = "";                // leer = automatisch finden
        public String ultrabrain = "";
        public boolean ultrabrainKontext = true;
        public String akzent = "#d97757";          // Osiris-Akzent
    }

    private Stand stand = new Stand();

    public static OsirisEinstellungen get() {
        return ApplicationManager.getApplication().getService(OsirisEinstellungen.class);
    }

    /**
     * No copy: callers read and write the live settings object.
     */
    public static Stand stand() {
        return get().getState();
    }

    @Override
    public @NotNull Stand getState() {
        return stand;
    }

    @Override
    public void loadState(@NotNull Stand neu) {
        // Loading replaces the whole object; earlier references from stand() then point at stale
        // data.
        stand = neu;
    }
}
