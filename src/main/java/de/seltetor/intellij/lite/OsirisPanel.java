/*
 * Hosts an embedded browser page inside the IDE and runs a two-way JSON message bridge between
 * that page and Java. Page requests are parsed in behandle on a pooled thread and dispatched by
 * their "art" field to login, licence, chat, notes-folder, file and settings routines. Replies go
 * back through sende, which calls window.osirisEmpfang with one JSON object. The access path runs
 * pruefeZugang and then pruefeClaude, and these choose the view the page shows: sign-in, licence,
 * CLI setup or main. Shared state is the settings object from OsirisEinstellungen.stand(), the
 * single runner in lauf, and the volatile weg flag that silences sending after dispose.
 */
package de.seltetor.intellij.lite;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intellij.ide.BrowserUtil;
import com.intellij.ide.actions.RevealFileAction;
import com.intellij.ide.ui.LafManagerListener;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.JBColor;
import com.intellij.ui.jcef.JBCefBrowser;
import com.intellij.ui.jcef.JBCefJSQuery;

import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.handler.CefLoadHandlerAdapter;
import org.jetbrains.annotations.Nullable;

/**
 * Das OsIRISlite-Fenster: ein JCEF-Browser, der die Oberfläche aus
 * {@code fenster.html/css/js} mitbringt. Der Datenweg ist eine Brücke:
 * <ul>
 *   <li>Begehren der Oberfläche erreichen Java über {@link JBCefJSQuery}
 *       als JSON und werden auf einem Pool-Thread behandelt.</li>
 *   <li>Funktionen, die die IntelliJ-UI braucht, laufen auf dem
 *       Event-Dispatch-Thread ({@code ApplicationManager.invokeLater}).</li>
 *   <li>Alles, was Java zurückmeldet, geht über {@code window.osirisEmpfang}
 *       und hat die Form {"art":"..."}.</li>
 * </ul>
 * Passwort und Zugangsschlüssel bleiben in Java; zur Oberfläche fließen nur
 * die Einstellungen wie E-Mail und Name.
 */
final class OsirisPanel implements Disposable {

    /**
     * Used only to serialize outgoing objects; incoming text is parsed with JsonParser instead.
     */
    private static final Gson GSON = new Gson();
    /**
     * Values accepted for --model; erlaubt replaces anything else, so an unknown model becomes
     * "sonnet" in sendeAnClaude, while setze keeps the stored value.
     */
    private static final List<String> MODELLE = List.of("haiku", "sonnet", "opus");
    /**
     * Values accepted for --permission-mode, checked the same way through erlaubt.
     */
    private static final List<String> MODI =
            List.of("plan", "acceptEdits", "bypassPermissions");

    private final Project project;
    private final JBCefBrowser browser;
    private final JBCefJSQuery anfrage;
    /**
     * One runner serves every chat: sendeAnClaude refuses a new message while it runs, and both
     * dispose and "abmelden" stop it.
     */
    private final ClaudeLauf lauf = new ClaudeLauf();
    /** Nach der Räumung darf nichts mehr gesendet werden. */
    private volatile boolean weg;

    /**
     * The query must be created from the built browser before handlers are added; registering both
     * with this panel ties their disposal to the panel's own.
     */
    OsirisPanel(Project project) {
        this.project = project;
        this.browser = JBCefBrowser.createBuilder().build();
        this.anfrage = JBCefJSQuery.create(browser);

        Disposer.register(this, browser);
        Disposer.register(this, anfrage);

        // The handler returns null at once so the JCEF callback thread is not held by network or
        // process work. Each message gets its own pooled task, so two messages may be handled
        // concurrently and finish out of order.
        anfrage.addHandler(text -> {
            ApplicationManager.getApplication()
                    .executeOnPooledThread(() -> behandle(text));
            return null;
        });

        // After every load of the main frame this defines window.osirisSende as the path from page
        // to anfrage, then calls window.osirisStart if the page defined it. Subframes are skipped.
        // The page's "start" message then triggers theme, settings and the access check.
        browser.getJBCefClient().addLoadHandler(new CefLoadHandlerAdapter() {
            @Override
            public void onLoadEnd(CefBrowser b, CefFrame rahmen, int status) {
                if (!rahmen.isMain()) return;
                b.executeJavaScript(
                        "window.osirisSende=function(t){"
                                + anfrage.inject("t")
                                + "};if(window.osirisStart)window.osirisStart();",
                        b.getURL(), 0);
            }
        }, browser.getCefBrowser());

        // The page is loaded as one inline document with its CSS and JS already pasted in, so no
        // resource URLs have to resolve inside the browser.
        browser.loadHTML(seite());

        // Thema, das man mitten im Lauf umstellt, kommt hier an.
        ApplicationManager.getApplication().getMessageBus().connect(this)
                .subscribe(LafManagerListener.TOPIC,
                        quelle -> sendeThema());
    }

    /**
     * The Swing component that a tool window embeds; the browser itself stays private.
     */
    JComponent komponente() {
        return browser.getComponent();
    }

    @Override
    public void dispose() {
        // Set before stopping the runner, so that callbacks still arriving from other threads,
        // such as the runner's ende, turn into no-ops in sende.
        weg = true;
        lauf.stoppe();
        // browser und anfrage räumt der Disposer mit ab (Disposer.register)
    }

    private static String seite() {
        String html = lies("/osiris/fenster.html");
        return html
                .replace("/*OSIRIS_CSS*/", lies("/osiris/fenster.css"))
                .replace("/*OSIRIS_JS*/", lies("/osiris/fenster.js"));
    }

    /**
     * Never throws: a missing resource or a read error both give an empty string.
     */
    private static String lies(String pfad) {
        try (InputStream in = OsirisPanel.class.getResourceAsStream(pfad)) {
            if (in == null) return "";
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    // ------------------------------------------------------------------
    // Java → Oberfläche
    // ------------------------------------------------------------------

    /**
     * Schickt eine Nachricht in die Seite — von überall, jeder Thread.
     * Auf die Zustellung wird nicht gewartet.
     */
    private void sende(JsonObject o) {
        if (weg) return;
        CefBrowser b = browser.getCefBrowser();
        // The osirisEmpfang&& guard silently drops messages that arrive before the page script has
        // defined its receiver. The Gson text is embedded directly as the JavaScript argument.
        b.executeJavaScript("window.osirisEmpfang&&window.osirisEmpfang("
                + GSON.toJson(o) + ");", b.getURL(), 0);
    }

    /** Bequem: {@code sende("claude", "zeile", json)} statt JsonObject-Bau. */
    private void sende(String art, Object... paare) {
        // Arguments alternate key and value, and a trailing key without a value is dropped by the
        // loop bound. Example: sende("claudeEnde","code",0,"fehler",null,"gestoppt",true) gives
        // {"art":"claudeEnde","code":0,"gestoppt":true}.
        JsonObject o = new JsonObject();
        o.addProperty("art", art);
        for (int i = 0; i + 1 < paare.length; i += 2) {
            String k = String.valueOf(paare[i]);
            Object v = paare[i + 1];
            // A null value leaves the field out entirely rather than sending JSON null, so the
            // page has to treat an absent field as empty; auswahl relies on this when nothing is
            // selected.
            if (v == null) {
                // null wird als Feld übersprungen
            } else if (v instanceof JsonElement e) {
                o.add(k, e);
            } else if (v instanceof Boolean b) {
                o.addProperty(k, b);
            } else if (v instanceof Number n) {
                o.addProperty(k, n);
            } else {
                // Any other object, a String included, is sent as its String.valueOf text.
                o.addProperty(k, String.valueOf(v));
            }
        }
        sende(o);
    }

    /** Jeder Ansichtswechsel geht über diese Tür. */
    private void ansicht(String welche, Object... mehr) {
        // The view name is prepended as the pair "ansicht", welche. Example:
        // ansicht("anmelden","hinweis","…") sends
        // {"art":"ansicht","ansicht":"anmelden","hinweis":"…"}.
        Object[] paare = new Object[mehr.length + 2];
        paare[0] = "ansicht";
        paare[1] = welche;
        System.arraycopy(mehr, 0, paare, 2, mehr.length);
        sende("ansicht", paare);
    }

    private void sendeThema() {
        // "dunkel" is true whenever the IDE theme is not bright. This runs at start, on every
        // look-and-feel change and after every accent setting.
        sende("thema", "dunkel", !JBColor.isBright(),
                "akzent", OsirisEinstellungen.stand().akzent);
    }

    /**
     * Only profile and preference values are included, together with the project name and the
     * resolved notes root from Ultrabrain.wurzel(); the token from Geheim is never added here.
     */
    private void sendeEinstellungen() {
        var s = OsirisEinstellungen.stand();
        JsonObject e = new JsonObject();
        e.addProperty("email", s.email);
        e.addProperty("name", s.name);
        e.addProperty("modell", s.modell);
        e.addProperty("modus", s.modus);
        e.addProperty("cliPfad", s.cliPfad);
        e.addProperty("ultrabrain", s.ultrabrain);
        e.addProperty("ultrabrainWurzel",
                Ultrabrain.wurzel().getAbsolutePath());
        e.addProperty("ultrabrainKontext", s.ultrabrainKontext);
        e.addProperty("akzent", s.akzent);
        e.addProperty("server", s.server);
        e.addProperty("projekt", project.getName());
        sende("einstellungen", "werte", e);
    }

    // ------------------------------------------------------------------
    // Oberfläche → Java
    // ------------------------------------------------------------------

    private static String text(JsonObject o, String k) {
        // Returns "" for missing keys, JSON null, objects and arrays, so handlers never receive
        // null; numbers and booleans come back as their text.
        JsonElement e = o.get(k);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    private void behandle(String roh) {
        JsonObject m;
        try {
            // Invalid JSON and non-object JSON both throw here, and the message is then dropped
            // without any reply.
            m = JsonParser.parseString(roh).getAsJsonObject();
        } catch (RuntimeException e) {
            return; // was wir nicht verstehen, ignorieren wir leise
        }
        try {
            // A missing or non-text "art" becomes "", which falls to the default case.
            switch (text(m, "art")) {
                // Theme and settings go first so the page can render, then the access check, which
                // may make network calls and finally chooses the view.
                case "start" -> { sendeThema(); sendeEinstellungen(); pruefeZugang(); }

                case "anmelden" -> anmelden(text(m, "email"), text(m, "passwort"));

                case "lizenz" -> verknuepfe(text(m, "nummer"));

                // Logout clears the stored token and the profile fields and stops a running CLI.
                // Settings are sent before the view switch so the sign-in form shows emptied
                // values.
                case "abmelden" -> {
                    Geheim.merke(null);
                    OsirisEinstellungen.stand().email = "";
                    OsirisEinstellungen.stand().name = "";
                    lauf.stoppe();
                    sendeEinstellungen();
                    ansicht("anmelden");
                }

                case "claudePruefen" -> pruefeClaude();

                case "senden" -> sendeAnClaude(text(m, "text"), text(m, "chat"));

                case "stopp" -> lauf.stoppe();

                case "chats" -> sendeChats();
                case "chatLaden" -> {
                    String id = text(m, "id");
                    JsonArray zeilen = new JsonArray();
                    for (String z : Verlauf.lies(project.getBasePath(), id))
                        zeilen.add(z);
                    sende("verlauf", "id", id, "zeilen", zeilen);
                }
                case "chatMerken" -> {
                    OsirisChats.von(project).merke(text(m, "id"), text(m, "titel"));
                    sendeChats();
                }
                case "chatVergessen" -> {
                    OsirisChats.von(project).vergiss(text(m, "id"));
                    sendeChats();
                }

                case "auswahl" -> auswahl();
                // The page counts lines from 1. A "zeile" value that is not a number throws in
                // getAsInt and ends up in the general error reply below.
                case "datei" -> oeffne(datei(text(m, "pfad")),
                        m.has("zeile") ? m.get("zeile").getAsInt() : 0);
                case "link" -> {
                    String url = text(m, "url");
                    // Externe Links nur als http(s) öffnen, nichts anderes.
                    if (url.startsWith("https://") || url.startsWith("http://"))
                        BrowserUtil.browse(url);
                }
                case "kontoseite" -> BrowserUtil.browse(OsirisKonto.kontoseite());
                // The clipboard is set on the event dispatch thread; the text is captured before
                // the hop.
                case "kopiere" -> {
                    String t = text(m, "text");
                    ApplicationManager.getApplication().invokeLater(() ->
                            CopyPasteManager.getInstance().setContents(new StringSelection(t)));
                }

                case "ubListe" -> sende("ultrabrain", "baum", Ultrabrain.baum());
                // Path resolution is left to Ultrabrain.aufloesen; a null result or one that is
                // not a file makes oeffne do nothing.
                case "ubOeffnen" -> oeffne(
                        Ultrabrain.aufloesen(text(m, "pfad")), 0);
                case "ubNeu" -> {
                    // A null result means the note could not be created. On success the tree is
                    // resent before the new note opens in the editor.
                    var neu = Ultrabrain.neu(text(m, "ordner"), text(m, "name"));
                    if (neu == null) {
                        sende("fehler", "wo", "ultrabrain",
                                "text", "Die Notiz ließ sich nicht anlegen.");
                    } else {
                        sende("ultrabrain", "baum", Ultrabrain.baum());
                        oeffne(neu, 0);
                    }
                }
                case "ubSuche" -> sende("ubTreffer",
                        "liste", Ultrabrain.suche(text(m, "text")));
                case "ubZeigen" -> {
                    var w = Ultrabrain.wurzel();
                    // Reveals the root only when it exists as a directory; otherwise the request
                    // has no effect.
                    if (w.isDirectory()) RevealFileAction.openDirectory(w);
                }
                case "ubWaehlen" -> waehleOrdner();
                case "cliWaehlen" -> waehleCli();

                // The raw element is passed on because some keys expect a boolean rather than
                // text.
                case "einstellung" -> setze(text(m, "schluessel"), m.get("wert"));

                default -> { /* unbekannte Nachricht — leise ignorieren */ }
            }
        } catch (RuntimeException e) {
            // Any RuntimeException from a handler becomes a "fehler" message with wo "allgemein".
            // Checked network and interrupt exceptions are handled inside the routines themselves.
            sende("fehler", "wo", "allgemein",
                    "text", "Da ist etwas schiefgegangen: " + e.getMessage());
        }
    }

    // ------------------------------------------------------------------
    // Die Strecke des Nutzers
    // ------------------------------------------------------------------

    private void pruefeZugang() {
        // With no stored token the sign-in view is shown without any network call.
        String token = Geheim.token();
        if (token == null) { ansicht("anmelden"); return; }
        try {
            var a = OsirisKonto.lizenzen(token);
            // A 401 means the server rejected the token, so it is deleted and the next start goes
            // straight to sign-in.
            if (a.status() == 401) {
                Geheim.merke(null);
                ansicht("anmelden", "hinweis",
                        "Die Anmeldung ist abgelaufen. Bitte melde dich neu an.");
                return;
            }
            // Without an active licence the flow stops at the licence view and the CLI is not
            // checked.
            if (!OsirisKonto.hatAktive(a)) { ansicht("lizenz"); return; }
            try {
                // A successful renewal replaces the stored token; a failed response or an
                // IOException keeps the old one.
                var neu = OsirisKonto.erneuern(token);
                if (neu.ok() && neu.daten().has("token"))
                    Geheim.merke(neu.daten().get("token").getAsString());
            } catch (IOException ignoriert) { /* Erneuern darf scheitern, der alte Schlüssel bleibt */ }
        } catch (IOException e) {
            // A network failure does not block the user: the flow falls through to pruefeClaude,
            // so an offline start can still reach the main view.
            sende("hinweis", "text",
                    "Der Osiris-Server ist gerade nicht erreichbar — "
                            + "du arbeitest mit der letzten Anmeldung weiter.");
        } catch (InterruptedException e) {
            // The interrupt flag is restored and the CLI check is skipped.
            Thread.currentThread().interrupt();
            return;
        }
        pruefeClaude();
    }

    private void anmelden(String email, String passwort) {
        // The e-mail address is checked with isBlank but the password only for emptiness, so a
        // password made only of spaces is still sent.
        if (email.isBlank() || passwort.isEmpty()) {
            sende("fehler", "wo", "anmelden",
                    "text", "Bitte E-Mail und Passwort eingeben.");
            return;
        }
        try {
            var a = OsirisKonto.anmelden(email.trim(), passwort);
            if (!a.ok() || !a.daten().has("token")) {
                // Known reasons map to fixed texts, and any other reason is shown in parentheses;
                // a grund of "gesperrt" would read "Die Anmeldung ging nicht (gesperrt)."
                String grund = a.grund();
                String text = switch (grund) {
                    case "zugangsdaten" -> "E-Mail oder Passwort stimmen nicht.";
                    case "zu-viele-versuche" ->
                            "Zu viele Versuche. Bitte warte ein paar Minuten.";
                    default -> "Die Anmeldung ging nicht (" + grund + ").";
                };
                sende("fehler", "wo", "anmelden", "text", text);
                return;
            }
            Geheim.merke(a.daten().get("token").getAsString());
            // "konto" is optional. The server's e-mail address is preferred over the typed one,
            // and a missing or null name becomes "".
            var konto = a.daten().has("konto") && a.daten().get("konto").isJsonObject()
                    ? a.daten().getAsJsonObject("konto") : new JsonObject();
            OsirisEinstellungen.stand().email =
                    konto.has("email") ? konto.get("email").getAsString() : email.trim();
            OsirisEinstellungen.stand().name =
                    konto.has("name") && !konto.get("name").isJsonNull()
                            ? konto.get("name").getAsString() : "";
            sendeEinstellungen();
            // After login the full access check runs again, so licence and CLI state decide the
            // next view.
            pruefeZugang();
        } catch (IOException e) {
            sende("fehler", "wo", "anmelden",
                    "text", "Der Osiris-Server ist nicht erreichbar: " + e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void verknuepfe(String nummer) {
        String token = Geheim.token();
        if (token == null) { ansicht("anmelden"); return; }
        if (nummer.isBlank()) {
            sende("fehler", "wo", "lizenz", "text", "Bitte die Lizenznummer eingeben.");
            return;
        }
        try {
            var a = OsirisKonto.verknuepfe(token, nummer);
            // A successful link reruns the access check, which then moves the page on to the CLI
            // or main view.
            if (a.ok()) { pruefeZugang(); return; }
            sende("fehler", "wo", "lizenz",
                    "text", "Die Lizenz ließ sich nicht verknüpfen (" + a.grund() + ").");
        } catch (IOException e) {
            sende("fehler", "wo", "lizenz",
                    "text", "Der Osiris-Server ist nicht erreichbar: " + e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void pruefeClaude() {
        // When the CLI is not connected, the CLI view receives the reason, the login command and
        // whatever path the check found.
        var s = ClaudeCli.pruefe();
        if (!s.verbunden()) {
            ansicht("claude", "grund", s.grund(),
                    "befehl", ClaudeCli.ANMELDE_BEFEHL, "pfad", s.pfad());
            return;
        }
        // The main view is shown first, then the chat list and notes tree fill it.
        ansicht("haupt", "weg", s.weg());
        sendeChats();
        sende("ultrabrain", "baum", Ultrabrain.baum());
    }

    private void sendeChats() {
        JsonArray liste = new JsonArray();
        // Each stored chat becomes one object carrying its id, title and time.
        for (var c : OsirisChats.von(project).liste()) {
            JsonObject o = new JsonObject();
            o.addProperty("id", c.id);
            o.addProperty("titel", c.titel);
            o.addProperty("zeit", c.zeit);
            liste.add(o);
        }
        sende("chats", "liste", liste);
    }

    // ------------------------------------------------------------------
    // Claude
    // ------------------------------------------------------------------

    /** Nur bekannte Modelle/Modi gehen in Richtung CLI, sonst die Vorgabe. */
    private static String erlaubt(String wert, List<String> moeglich, String vorgabe) {
        // Returns vorgabe for any value not found in the list.
        return moeglich.contains(wert) ? wert : vorgabe;
    }

    private void sendeAnClaude(String nachricht, String sitzung) {
        // A blank message is ignored without any reply.
        if (nachricht.isBlank()) return;
        if (lauf.laeuft()) {
            sende("fehler", "wo", "chat",
                    "text", "Claude arbeitet noch — erst anhalten oder abwarten.");
            return;
        }
        // This looks up the executable again on every send, so a CLI removed since the last check
        // leads back to the setup view with reason "cli-fehlt".
        String cli = ClaudeCli.finde();
        if (cli == null) {
            ansicht("claude", "grund", "cli-fehlt", "befehl", ClaudeCli.ANMELDE_BEFEHL);
            return;
        }
        var s = OsirisEinstellungen.stand();
        // Print mode with streamed JSON output that includes partial messages, so each output line
        // can be forwarded to the page as it arrives.
        List<String> a = new ArrayList<>(List.of(
                "-p", "--output-format", "stream-json",
                "--verbose", "--include-partial-messages"));
        a.add("--permission-mode");
        a.add(erlaubt(s.modus, MODI, "acceptEdits"));
        a.add("--model");
        a.add(erlaubt(s.modell, MODELLE, "sonnet"));
        // Only values that Verlauf accepts as a session id reach --resume; anything else starts a
        // new session instead of being passed as an argument.
        if (Verlauf.istSitzung(sitzung)) {
            a.add("--resume");
            a.add(sitzung);
        }
        // With notes context enabled and an existing root, the folder is made accessible and a
        // system prompt names its location; a missing folder skips both.
        if (s.ultrabrainKontext) {
            File w = Ultrabrain.wurzel();
            if (w.isDirectory()) {
                a.add("--add-dir");
                a.add(w.getAbsolutePath());
                a.add("--append-system-prompt");
                a.add("Das Ultrabrain des Nutzers (seine Notizen als Markdown) "
                        + "liegt in " + w.getAbsolutePath() + ". Sieh dort nach, "
                        + "wenn es um sein Wissen, fruehere Entscheidungen oder "
                        + "Notizen geht.");
            }
        }
        // "claudeStart" goes out before the process starts. Each output line is forwarded as a
        // JSON string value, not parsed here, and ende reports the exit code, error text and
        // whether the user stopped the run.
        sende("claudeStart");
        lauf.starte(ClaudeCli.befehl(cli, a, project.getBasePath()), nachricht,
                new ClaudeLauf.Hoerer() {
                    @Override public void zeile(String json) {
                        sende("claude", "zeile", json);
                    }
                    @Override public void ende(int code, String fehler, boolean gestoppt) {
                        sende("claudeEnde", "code", code, "fehler", fehler,
                                "gestoppt", gestoppt);
                    }
                });
    }

    // ------------------------------------------------------------------
    // Dateien, Auswahl, Ultrabrain
    // ------------------------------------------------------------------

    private @Nullable File datei(String pfad) {
        // Relative paths resolve against the project base. Without a base path the relative File
        // is kept and resolves against the process working directory.
        if (pfad == null || pfad.isBlank()) return null;
        File f = new File(pfad);
        if (!f.isAbsolute() && project.getBasePath() != null)
            f = new File(project.getBasePath(), pfad);
        return f;
    }

    private void oeffne(@Nullable File f, int zeile) {
        // Missing paths and directories are ignored.
        if (f == null || !f.isFile()) return;
        // Die Datei wird im aufrufenden Thread gesucht, geöffnet wird auf dem EDT.
        VirtualFile vf = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(f);
        // If the virtual file system cannot find the file, nothing opens.
        if (vf == null) return;
        ApplicationManager.getApplication().invokeLater(() -> {
            if (project.isDisposed()) return;
            // Converts from 1-based to 0-based lines, and 0 or negative values clamp to the first
            // line; zeile 12 opens line index 11.
            new OpenFileDescriptor(project, vf, Math.max(0, zeile - 1), 0).navigate(true);
        });
    }

    private void auswahl() {
        // Editor state is read on the event dispatch thread, and the reply is sent from there
        // because sende works from any thread.
        ApplicationManager.getApplication().invokeLater(() -> {
            if (project.isDisposed()) return;
            Editor ed = FileEditorManager.getInstance(project).getSelectedTextEditor();
            // With no text editor focused the page gets only leer:true.
            if (ed == null) {
                sende("auswahl", "leer", true);
                return;
            }
            Document doc = ed.getDocument();
            VirtualFile vf = FileDocumentManager.getInstance().getFile(doc);
            String pfad = vf == null ? "" : vf.getPath();
            String basis = project.getBasePath();
            // Paths inside the project become relative, e.g. base /p and file /p/src/A.java give
            // src/A.java. The trailing "/" keeps /p2/x from being cut, and files outside the base
            // keep their absolute path.
            if (basis != null && pfad.startsWith(basis + "/"))
                pfad = pfad.substring(basis.length() + 1);
            SelectionModel sel = ed.getSelectionModel();
            // Without a selection the text is null and therefore omitted, while von and bis are
            // still computed from the selection offsets.
            String text = sel.hasSelection() ? sel.getSelectedText() : null;
            int von = doc.getLineNumber(sel.getSelectionStart()) + 1;
            int bis = doc.getLineNumber(sel.getSelectionEnd()) + 1;
            // The selection is capped at 12,000 characters before sending.
            if (text != null && text.length() > 12_000) text = text.substring(0, 12_000);
            sende("auswahl", "pfad", pfad, "von", von, "bis", bis,
                    "text", text, "sprache", vf == null ? "" : vf.getExtension());
        });
    }

    private void waehleOrdner() {
        ApplicationManager.getApplication().invokeLater(() -> {
            // The chooser runs on the event dispatch thread; cancelling returns null and leaves
            // the settings unchanged. The follow-up messages run on a pooled thread, off the event
            // dispatch thread.
            VirtualFile vf = FileChooser.chooseFile(
                    FileChooserDescriptorFactory.createSingleFolderDescriptor(), project, null);
            if (vf == null) return;
            OsirisEinstellungen.stand().ultrabrain = vf.getPath();
            ApplicationManager.getApplication().executeOnPooledThread(() -> {
                sendeEinstellungen();
                sende("ultrabrain", "baum", Ultrabrain.baum());
            });
        });
    }

    private void waehleCli() {
        ApplicationManager.getApplication().invokeLater(() -> {
            // Same pattern as waehleOrdner, and afterwards the CLI check reruns with the newly
            // chosen path.
            VirtualFile vf = FileChooser.chooseFile(
                    FileChooserDescriptorFactory.createSingleFileNoJarsDescriptor(), project, null);
            if (vf == null) return;
            OsirisEinstellungen.stand().cliPfad = vf.getPath();
            ApplicationManager.getApplication().executeOnPooledThread(() -> {
                sendeEinstellungen();
                pruefeClaude();
            });
        });
    }

    private void setze(String schluessel, @Nullable JsonElement wert) {
        var s = OsirisEinstellungen.stand();
        // A missing or non-primitive value becomes "" for the text-based keys.
        String t = wert != null && wert.isJsonPrimitive() ? wert.getAsString() : "";
        switch (schluessel) {
            // An unknown value keeps the current model; the mode below is handled the same way.
            case "modell" -> s.modell = erlaubt(t, MODELLE, s.modell);
            case "modus" -> s.modus = erlaubt(t, MODI, s.modus);
            // True only for a primitive that reads as true: a JSON true, or a string such as
            // "true"; every other value stores false.
            case "ultrabrainKontext" ->
                    s.ultrabrainKontext = wert != null
                            && wert.isJsonPrimitive() && wert.getAsBoolean();
            case "akzent" -> {
                // Only #RRGGBB is accepted, e.g. "#1a2B3c". The theme is sent even after a
                // rejection, so the page falls back to the stored accent.
                if (t.matches("#[0-9a-fA-F]{6}")) s.akzent = t;
                sendeThema(); // die Seite malt sich selbst neu
            }
            case "cliPfad" -> s.cliPfad = t.trim();
            case "ultrabrain" -> {
                s.ultrabrain = t.trim();
                sende("ultrabrain", "baum", Ultrabrain.baum());
            }
            case "server" -> {
                // Nur https-Adressen; leer heißt zurück zum Vorgabeserver.
                if (t.isBlank() || t.matches("https://[A-Za-z0-9.-]+(:[0-9]+)?/?"))
                    s.server = t.isBlank() ? "https://konto.example" : t.trim();
            }
            // Unknown keys return early without echoing the settings.
            default -> { return; }
        }
        // Every known key ends with the stored settings resent, so the page always mirrors what
        // Java actually kept.
        sendeEinstellungen();
    }
}
