// Ersatz des Osiris-Kontoservers (stand-in): HTTPS auf 127.0.0.1, meldet ein Konto an und verweigert jede Lizenz.
package ersatz;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Konto {
  private static final char[] KENNWORT = "ersatz".toCharArray();
  private static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();

  private Konto() {}

  public static void main(String[] args) throws Exception {
    Map<String, String> o = new HashMap<>();
    for (int i = 0; i + 1 < args.length; i += 2) o.put(args[i], args[i + 1]);
    String email = o.get("--email"), passwort = o.get("--passwort"), name = o.getOrDefault("--name", "");
    if (email == null || passwort == null) {
      System.err.println("Aufruf: stubs/konto --email E --passwort P [--name N]");
      System.exit(2);
    }
    HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    s.setHttpsConfigurator(new HttpsConfigurator(tls()));
    s.createContext("/", x -> {
      String weg = x.getRequestURI().getPath(), art = x.getRequestMethod();
      JsonObject a = new JsonObject();
      int status = 200;
      if (art.equals("POST") && weg.equals("/api/konto/anmelden")) {
        JsonObject k = lies(x.getRequestBody());
        if (k != null && email.equals(text(k, "email")) && passwort.equals(text(k, "passwort"))) {
          String token = UUID.randomUUID().toString();
          TOKENS.add(token);
          JsonObject konto = new JsonObject();
          konto.addProperty("email", email);
          konto.addProperty("name", name);
          a.addProperty("ok", true);
          a.addProperty("token", token);
          a.add("konto", konto);
        } else {
          status = 401;
          a.addProperty("ok", false);
          a.addProperty("grund", "zugangsdaten");
        }
      } else if (art.equals("GET") && weg.equals("/api/konto/lizenzen")) {
        String t = x.getRequestHeaders().getFirst("authorization");
        boolean bekannt = t != null && t.startsWith("Bearer ") && TOKENS.contains(t.substring(7));
        if (!bekannt) status = 401;
        a.addProperty("ok", bekannt);
        if (bekannt) a.add("zeilen", new JsonArray());
      } else if (art.equals("POST") && weg.equals("/api/konto/lizenz")) {
        status = 403; // Dieser Ersatz verknüpft nie eine Lizenz.
        a.addProperty("ok", false);
        a.addProperty("grund", "abgelehnt");
      } else {
        status = 404;
        a.addProperty("ok", false);
        a.addProperty("grund", "unbekannt");
      }
      System.out.println(art + " " + weg + " → " + status);
      byte[] b = a.toString().getBytes(StandardCharsets.UTF_8);
      x.getResponseHeaders().set("content-type", "application/json");
      x.sendResponseHeaders(status, b.length);
      try (OutputStream aus = x.getResponseBody()) { aus.write(b); }
    });
    s.start();
    System.out.println("Kontoserver-Ersatz für " + email + " läuft. In den Osiris-Einstellungen als Server eintragen:");
    System.out.println("https://localhost:" + s.getAddress().getPort());
  }

  private static JsonObject lies(InputStream in) throws IOException {
    try {
      return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    } catch (RuntimeException e) {
      return null;
    }
  }

  private static String text(JsonObject o, String k) {
    return o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : null;
  }

  /** Schlüssel für localhost: beim ersten Start mit keytool erzeugt, daneben sein Zertifikat als Vertrauensspeicher. */
  private static SSLContext tls() throws Exception {
    Path ordner = Path.of(Konto.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent();
    Path schluessel = ordner.resolve("konto.p12"), vertrauen = ordner.resolve("konto-vertrauen.p12");
    if (!Files.exists(schluessel)) {
      Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
          "-genkeypair", "-alias", "konto", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
          "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
          "-keystore", schluessel.toString(), "-storepass", "ersatz", "-keypass", "ersatz").inheritIO().start();
      if (p.waitFor() != 0) throw new IOException("keytool scheiterte");
    }
    KeyStore ks = KeyStore.getInstance("PKCS12");
    try (InputStream in = Files.newInputStream(schluessel)) { ks.load(in, KENNWORT); }
    KeyStore vs = KeyStore.getInstance("PKCS12");
    vs.load(null, null);
    vs.setCertificateEntry("konto", ks.getCertificate("konto"));
    try (OutputStream aus = Files.newOutputStream(vertrauen)) { vs.store(aus, KENNWORT); }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(ks, KENNWORT);
    SSLContext c = SSLContext.getInstance("TLS");
    c.init(kmf.getKeyManagers(), null, null);
    return c;
  }
}
