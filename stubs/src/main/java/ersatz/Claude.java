// Ersatz der Claude-Code-CLI (stand-in): auth status/login und ein stream-json-Lauf, dessen Antwort aus der Eingabe gemacht ist.
package ersatz;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class Claude {
  private Claude() {}

  public static void main(String[] args) throws Exception {
    String h = System.getenv("HOME"); // wie die echte CLI: HOME vor user.home
    Path heim = Path.of(h != null ? h : System.getProperty("user.home"), ".claude");
    Path marke = heim.resolve("ersatz-angemeldet");
    if (args.length >= 2 && args[0].equals("auth") && args[1].equals("login")) {
      Files.createDirectories(heim);
      Files.writeString(marke, "ja\n");
      System.out.println("Angemeldet (Ersatz).");
      return;
    }
    if (args.length >= 2 && args[0].equals("auth") && args[1].equals("status")) {
      boolean drin = Files.exists(marke);
      System.out.println("{\"loggedIn\":" + drin + ",\"authMethod\":\"stand-in\"}");
      System.exit(drin ? 0 : 1);
    }
    Map<String, String> opt = new HashMap<>();
    boolean p = false;
    for (int i = 0; i < args.length; i++) {
      if (args[i].equals("-p")) p = true;
      else if (args[i].startsWith("--") && i + 1 < args.length && !args[i + 1].startsWith("--")) opt.put(args[i], args[++i]);
    }
    // The prompt comes only from stdin here; the real CLI also takes it as the argument after -p.
    String prompt = new String(System.in.readAllBytes(), StandardCharsets.UTF_8).trim();
    if (!p || prompt.isEmpty()) {
      System.err.println("Fehler: keine Eingabe (erwartet: -p mit dem Prompt auf stdin).");
      System.exit(1);
    }
    String modell = opt.getOrDefault("--model", "sonnet");
    String alt = opt.get("--resume");
    String sitzung = alt != null ? alt : UUID.randomUUID().toString();
    String antwort = "Ersatz-Antwort mit Modell " + modell + ", Modus " + opt.getOrDefault("--permission-mode", "default")
        + (alt != null ? ", Sitzung " + alt + " fortgesetzt" : ", neue Sitzung")
        + (opt.containsKey("--add-dir") ? ", Ordner " + opt.get("--add-dir") : "") + ". Du schriebst: „" + prompt + "“";
    Path datei = heim.resolve("projects").resolve(System.getProperty("user.dir").replaceAll("[^a-zA-Z0-9]", "-"))
        .resolve(sitzung + ".jsonl");
    Files.createDirectories(datei.getParent());

    zeile(o("type", "system", "subtype", "init", "session_id", sitzung, "model", modell));
    haenge(datei, o("type", "user", "message", o("role", "user", "content", prompt), "sessionId", sitzung));
    // Only text_delta content_block_delta events are streamed, one word every 80 ms; the real
    // stream also carries message_start, content_block_start and stop events.
    for (String wort : antwort.split("(?<= )")) {
      JsonObject delta = o("type", "content_block_delta", "delta", o("type", "text_delta", "text", wort));
      zeile(o("type", "stream_event", "event", delta, "session_id", sitzung));
      Thread.sleep(80);
    }
    JsonArray inhalt = new JsonArray();
    inhalt.add(o("type", "text", "text", antwort));
    JsonObject nachricht = o("role", "assistant", "content", inhalt);
    zeile(o("type", "assistant", "message", nachricht, "session_id", sitzung));
    haenge(datei, o("type", "assistant", "message", nachricht, "sessionId", sitzung));
    // The result line lacks fields the real CLI sends, such as is_error, duration_ms and
    // total_cost_usd.
    zeile(o("type", "result", "subtype", "success", "result", antwort, "session_id", sitzung));
  }

  /** Ein JSON-Objekt aus Schlüssel/Wert-Paaren (Text oder JSON). */
  private static JsonObject o(Object... paare) {
    JsonObject o = new JsonObject();
    for (int i = 0; i < paare.length; i += 2) {
      if (paare[i + 1] instanceof JsonElement e) o.add((String) paare[i], e);
      else o.addProperty((String) paare[i], (String) paare[i + 1]);
    }
    return o;
  }

  private static void zeile(JsonObject o) {
    System.out.println(o);
    System.out.flush();
  }

  private static void haenge(Path datei, JsonObject o) throws IOException {
    Files.writeString(datei, o + "\n", StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
  }
}
