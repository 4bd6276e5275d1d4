/*
 * Builds Maven run configurations from a JSON option object and asks IntelliJ's Maven project
 * manager to re-read the projects. It also reads, adds, removes and watches goals attached to
 * compile and rebuild phases for the pom.xml in a given folder. Phase goals are matched by the
 * forward-slash pom path that pom() builds, so phase() writes and phasen() reads the same form.
 * Reading tasks goes through aufgabenVon, which tries a reflective method call first, then a
 * reflective field of the manager's state, and otherwise returns an empty list. The class holds no
 * state and has only static methods.
 */
package de.seltetor.intellij;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.idea.maven.execution.MavenRunConfigurationType;
import org.jetbrains.idea.maven.execution.MavenRunner;
import org.jetbrains.idea.maven.execution.MavenRunnerParameters;
import org.jetbrains.idea.maven.execution.MavenRunnerSettings;
import org.jetbrains.idea.maven.project.MavenGeneralSettings;
import org.jetbrains.idea.maven.project.MavenProjectsManager;
import org.jetbrains.idea.maven.tasks.MavenCompilerTask;
import org.jetbrains.idea.maven.tasks.MavenTasksManager;

/**
 * Maven-Läufe und Maven-Aufgaben über das Maven-Modul von IntelliJ:
 * Laufkonfigurationen bauen, Projekte neu einlesen und die an Phasen
 * gehängten Ziele lesen, setzen und beobachten.
 */
final class MavenLauf {

    private MavenLauf() {}

    /**
     * Returns new run settings that use the folder as working directory and the goals in the given
     * order, with profiles, offline mode and skipped tests taken from optionen. Offline and
     * skip-tests are changed on the objects returned by clone(), not on the objects the project's
     * managers hand out.
     */
    static RunnerAndConfigurationSettings einstellungen(
            Project project, String ordner, List<String> ziele, JsonObject optionen) {
        MavenRunnerParameters parameter = new MavenRunnerParameters();
        parameter.setWorkingDirPath(ordner);
        // The goals go into a fresh ArrayList rather than handing the caller's list to the
        // parameters.
        parameter.setGoals(new ArrayList<>(ziele));
        // Profile als Name -> an/aus, in der gelieferten Reihenfolge
        Map<String, Boolean> profile = new LinkedHashMap<>();
        // Profiles are read only when "profile" is a JSON object, e.g.
        // {"profile":{"dev":true,"ci":false}} gives dev→true, ci→false in that order; any other
        // shape leaves the map empty, and the empty map is still set.
        if (optionen.has("profile")
                && optionen.get("profile").isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : optionen.getAsJsonObject("profile")
                    .entrySet()) {
                profile.put(e.getKey(), e.getValue().getAsBoolean());
            }
        }
        parameter.setProfilesMap(profile);

        MavenGeneralSettings allgemein =
                MavenProjectsManager.getInstance(project).getGeneralSettings().clone();
        // Offline is only ever switched on here; false or a missing key leaves the cloned value as
        // it was.
        if (an(optionen, "offline")) {
            allgemein.setWorkOffline(true);
        }

        MavenRunnerSettings runner =
                MavenRunner.getInstance(project).getSettings().clone();
        // Like offline, ohneTests can only turn skipping on, never off.
        if (an(optionen, "ohneTests")) {
            runner.setSkipTests(true);
        }

        return MavenRunConfigurationType.createRunnerAndConfigurationSettings(
                allgemein, runner, parameter, project);
    }

    /**
     * True only when the key exists, is a primitive and reads as true. A JSON object or null
     * yields false without calling getAsBoolean; a string "true" counts as true, while 1 or "yes"
     * yields false.
     */
    private static boolean an(JsonObject o, String k) {
        return o.has(k)
                && o.get(k).isJsonPrimitive()
                && o.get(k).getAsBoolean();
    }

    /**
     * Die Maven-Projekte von IntelliJ neu einlesen bzw. nach allen
     * verfügbaren pom-Dateien suchen.
     */
    static void neuEinlesen(Project project) {
        MavenProjectsManager.getInstance(project).forceUpdateAllProjectsOrFindAllAvailablePomFiles();
    }

    private static String pom(String ordner) {
        // For the folder C:\work\app this yields "C:/work/app/pom.xml", which is the form phasen
        // compares task paths against.
        return new File(ordner, "pom.xml").getPath().replace('\\', '/');
    }

    /**
     * Ein Ziel in die Aufgaben der Phase {@code phase} einreihen bzw. daraus
     * entfernen.
     */
    static void phase(Project project, String ordner, String phase, String ziel, boolean an) {
        // valueOf needs the exact uppercase enum name, as phasen emits it; e.g. "before_compile"
        // throws IllegalArgumentException and null throws NullPointerException, so nothing is
        // added or removed.
        MavenTasksManager.Phase p = MavenTasksManager.Phase.valueOf(phase);
        // Removal builds the same pom path and goal as adding, so one call can undo the other.
        List<MavenCompilerTask> aufgaben = List.of(new MavenCompilerTask(pom(ordner), ziel));
        MavenTasksManager manager = MavenTasksManager.getInstance(project);
        if (an) {
            manager.addCompileTasks(aufgaben, p);
        } else {
            manager.removeCompileTasks(aufgaben, p);
        }
    }

    /**
     * Alle Ziele der pom im Ordner, nach Phase gruppiert, als
     * {@code { PHASE:[...], … }}.
     */
    static JsonObject phasen(Project project, String ordner) {
        // Every phase constant gets a key, even with an empty array, so the result always names
        // all phases.
        JsonObject raus = new JsonObject();
        String pom = pom(ordner);
        MavenTasksManager manager = MavenTasksManager.getInstance(project);
        for (MavenTasksManager.Phase p : MavenTasksManager.Phase.values()) {
            JsonArray ziele = new JsonArray();
            for (MavenCompilerTask aufgabe : aufgabenVon(manager, p)) {
                // String.valueOf turns a null task path into "null", which never equals a path
                // ending in pom.xml; backslashes are normalized so both sides compare in slash
                // form.
                if (pom.equals(String.valueOf(aufgabe.getProjectPath()).replace('\\', '/'))) {
                    ziele.add(aufgabe.getGoal());
                }
            }
            raus.add(p.name(), ziele);
        }
        return raus;
    }

    /**
     * Die {@link MavenCompilerTask}-Aufgaben einer Phase, per Reflexion gelesen:
     * erst über {@code getTasks(p)}, notfalls aus dem passenden Feld des
     * Zustands, sonst leer.
     */
    private static Collection<MavenCompilerTask> aufgabenVon(
            MavenTasksManager manager, MavenTasksManager.Phase p) {
        // First attempt: a public getTasks(Phase) found by reflection; any failure or a
        // non-collection result falls through to the state lookup below.
        try {
            Object r = manager.getClass().getMethod("getTasks", MavenTasksManager.Phase.class).invoke(manager, p);
            if (r instanceof Collection<?> c) {
                return nurAufgaben(c);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            // zweiter Versuch unten
        }
        try {
            // Second attempt: getState() and then a public field chosen by phase name; the default
            // branch yields "", which the isEmpty check turns into no lookup at all.
            Object zustand = manager.getClass().getMethod("getState").invoke(manager);
            String feld =
                    switch (p.name()) {
                        case "BEFORE_COMPILE" -> "beforeCompileTasks";
                        case "AFTER_COMPILE" -> "afterCompileTasks";
                        case "BEFORE_REBUILD" -> "beforeRebuildTask";
                        case "AFTER_REBUILD" -> "afterRebuildTask";
                        default -> "";
                    };
            if (zustand != null && !feld.isEmpty()) {
                Object wert = zustand.getClass().getField(feld).get(zustand);
                if (wert instanceof Collection<?> c) {
                    return nurAufgaben(c);
                }
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            // leer unten
        }
        // Reached when both attempts throw or return something other than a collection.
        return List.of();
    }

    /**
     * Keeps only MavenCompilerTask elements in a new list, e.g. [task, "x", null] gives [task].
     */
    private static List<MavenCompilerTask> nurAufgaben(Collection<?> c) {
        ArrayList<MavenCompilerTask> raus = new ArrayList<>();
        for (Object o : c) {
            if (o instanceof MavenCompilerTask t) {
                raus.add(t);
            }
        }
        return raus;
    }

    /**
     * Bei jeder Änderung der Maven-Aufgaben {@code meldung} ausführen,
     * solange {@code eltern} nicht aufgelöst ist.
     */
    static void beobachte(Project project, Disposable eltern, Runnable meldung) {
        // The method reference adapts the Runnable to the manager's listener type, and eltern is
        // passed as the parent disposable for the registration.
        MavenTasksManager.getInstance(project).addListener(meldung::run, eltern);
    }
}
