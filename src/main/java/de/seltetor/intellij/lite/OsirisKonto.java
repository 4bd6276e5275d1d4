/*
 * Client for the account server. ruf builds each request against the configured base address,
 * sends optional JSON and a bearer token, and wraps the status and parsed body in an Antwort.
 * anmelden, lizenzen, verknuepfe and erneuern each call one endpoint, and only anmelden sends no
 * token. hatAktive reads a lizenzen answer.
 */
package de.seltetor.intellij.lite;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.ProxySelector;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.jetbrains.annotations.Nullable;

/** Gespräch mit dem Kontoserver: Anmelden, Lizenzen, Lizenz verknüpfen, Token erneuern. */
final class OsirisKonto {

    private OsirisKonto() {}

    /**
     * One shared client: 10-second connect timeout, system default proxy selector, and redirects
     * followed under the NORMAL policy (not from HTTPS to HTTP).
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .proxy(ProxySelector.getDefault())
            .followRedirects(HttpClient.Redirect.NORMAL)
            .build();

    record Antwort(int status, JsonObject daten) {
        /**
         * Success needs both a 2xx status and "ok": true in the body; e.g. 200 with {} is not ok.
         */
        boolean ok() { return status >= 200 && status < 300 && daten.has("ok") && daten.get("ok").getAsBoolean(); }

        /**
         * The server's own reason wins; otherwise the status decides, e.g. 401 gives
         * "zugangsdaten" and 500 gives "fehlgeschlagen".
         */
        String grund() {
            if (daten.has("grund") && daten.get("grund").isJsonPrimitive()) return daten.get("grund").getAsString();
            if (status == 401) return "zugangsdaten";
            if (status == 429) return "zu-viele-versuche";
            return "fehlgeschlagen";
        }
    }

    private static String basis() {
        String s = OsirisEinstellungen.stand().server;
        // A blank setting falls back to the built-in default address.
        if (s == null || s.isBlank()) s = "https://konto.example";
        // Trailing slashes are stripped so the "/api/..." paths appended later do not double them.
        return s.replaceAll("/+$", "");
    }

    private static Antwort ruf(String methode, String weg, @Nullable JsonObject koerper, @Nullable String token)
            throws IOException, InterruptedException {
        // A malformed server setting makes URI.create throw an unchecked IllegalArgumentException
        // to the caller.
        var b = HttpRequest.newBuilder(URI.create(basis() + weg))
                .timeout(Duration.ofSeconds(20))
                .header("accept", "application/json");
        // With a null token no authorization header is sent.
        if (token != null) b.header("authorization", "Bearer " + token);
        if ("POST".equals(methode)) {
            b.header("content-type", "application/json");
            // A null body is sent as "{}".
            b.POST(HttpRequest.BodyPublishers.ofString(koerper == null ? "{}" : koerper.toString(), StandardCharsets.UTF_8));
        } else {
            b.GET();
        }
        // IOException and InterruptedException propagate to the caller.
        var r = CLIENT.send(b.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        // Starts as an empty object so daten is never null; a non-JSON or non-object body leaves
        // it empty, which makes ok() false and grund() fall back to the status.
        JsonObject daten = new JsonObject();
        try {
            var e = JsonParser.parseString(r.body());
            if (e.isJsonObject()) daten = e.getAsJsonObject();
        } catch (RuntimeException ignored) { /* kein JSON */ }
        return new Antwort(r.statusCode(), daten);
    }

    static Antwort anmelden(String email, String passwort) throws IOException, InterruptedException {
        JsonObject k = new JsonObject();
        k.addProperty("email", email);
        k.addProperty("passwort", passwort);
        k.addProperty("app", true);
        return ruf("POST", "/api/konto/anmelden", k, null);
    }

    static Antwort lizenzen(String token) throws IOException, InterruptedException {
        return ruf("GET", "/api/konto/lizenzen", null, token);
    }

    static Antwort verknuepfe(String token, String nummer) throws IOException, InterruptedException {
        JsonObject k = new JsonObject();
        // The license number is normalized first, e.g. " ab-12 " becomes "AB-12".
        k.addProperty("nummer", nummer.trim().toUpperCase());
        return ruf("POST", "/api/konto/lizenz", k, token);
    }

    static Antwort erneuern(String token) throws IOException, InterruptedException {
        // Sent as a POST with an empty JSON object body.
        return ruf("POST", "/api/konto/erneuern", null, token);
    }

    /** Hat das Konto eine aktive Lizenz? */
    static boolean hatAktive(Antwort a) {
        // Only a successful answer with a "zeilen" array counts.
        if (!a.ok() || !a.daten().has("zeilen") || !a.daten().get("zeilen").isJsonArray()) return false;
        var zeilen = a.daten().getAsJsonArray("zeilen");
        for (var z : zeilen) {
            if (!z.isJsonObject()) continue;
            JsonObject o = z.getAsJsonObject();
            // One row with status "aktiv" suffices; non-object rows and rows without status are
            // skipped.
            if (o.has("status") && "aktiv".equals(o.get("status").getAsString())) return true;
        }
        return false;
    }

    /** Adresse des Konto-Bereichs im Browser. */
    static String kontoseite() { return basis(); }
}
