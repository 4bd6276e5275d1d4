/*
 * Tests three static rules of OsirisVerbindung: reading the access file through the private nested
 * Zugang.lies by reflection, mapping a path to the innermost open project, and reading plain field
 * values with text and zahl.
 */
package de.seltetor.intellij;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Die Regeln, auf denen die Brücke steht: Zugangsdatei, Projekt zu einem Pfad, Feldwerte. */
class OsirisVerbindungTest {

  /**
   * Writes json as ~/.osiris/intellij.json under the test home and calls the static lies
   * reflectively; rejected files come back as null.
   */
  private static Object zugang(String json) throws Exception {
    System.setProperty("user.home", OsirisGegenstelle.HOME.toString());
    Files.createDirectories(OsirisGegenstelle.HOME.resolve(".osiris"));
    Files.writeString(OsirisGegenstelle.HOME.resolve(".osiris/intellij.json"), json);
    Method lies = Class.forName("de.seltetor.intellij.OsirisVerbindung$Zugang").getDeclaredMethod("lies");
    lies.setAccessible(true);
    return lies.invoke(null);
  }

  @Test
  void zugangNimmtNurGueltigeDateien() throws Exception {
    // A missing pfad defaults to /api/intellij, and 65535 is still an accepted port.
    assertEquals("Zugang[port=4711, pfad=/api/intellij, kennwort=k]", String.valueOf(zugang("{\"port\":4711,\"kennwort\":\"k\"}")));
    assertNotNull(zugang("{\"port\":65535,\"pfad\":\"/x\",\"kennwort\":\"k\"}"));
    // Rejected: port 0 or 65536, an empty password, a path without a leading slash, a missing port
    // or password, and text that is not JSON.
    for (String falsch : List.of("{\"port\":0,\"kennwort\":\"k\"}", "{\"port\":65536,\"kennwort\":\"k\"}",
        "{\"port\":4711,\"kennwort\":\"\"}", "{\"port\":4711,\"pfad\":\"api\",\"kennwort\":\"k\"}",
        "{\"kennwort\":\"k\"}", "{\"port\":4711}", "kein json")) {
      assertNull(zugang(falsch), falsch);
    }
  }

  @Test
  void projektFuerNimmtDasInnersteUndGanzeNamen() throws Exception {
    Path w = Files.createTempDirectory("w");
    Project[] p = new Project[4];
    // The empty name makes p[0] the folder w itself, with the other three nested inside it.
    String[] namen = {"", "sub", "proj", "projekt"};
    for (int i = 0; i < 4; i++) p[i] = ProjectManager.getInstance().oeffne(Files.createDirectories(w.resolve(namen[i])));
    try {
      String b = p[0].getBasePath();
      // A file inside sub belongs to the nested project, not to the enclosing p[0].
      assertEquals(p[1], OsirisVerbindung.projektFuer(b + "/sub/A.java"));
      assertEquals(p[0], OsirisVerbindung.projektFuer(b + "/B.java"));
      assertEquals(p[0], OsirisVerbindung.projektFuer(b));
      assertEquals(p[2], OsirisVerbindung.projektFuer(b + "/proj/X.java"));
      assertEquals(p[3], OsirisVerbindung.projektFuer(b + "/projekt/X.java"));
      // Matching uses whole path segments: projektil falls back to p[0] although it starts with
      // projekt.
      assertEquals(p[0], OsirisVerbindung.projektFuer(b + "/projektil"));
      // Backslash separators resolve the same as slashes.
      assertEquals(p[1], OsirisVerbindung.projektFuer((b + "/sub/A.java").replace('/', '\\')));
      // b + "x" is a sibling folder, not inside b, so no project matches.
      assertNull(OsirisVerbindung.projektFuer(b + "x/A.java"));
      assertNull(OsirisVerbindung.projektFuer(null));
    } finally {
      for (Project x : p) ProjectManager.getInstance().schliesse(x);
    }
  }

  @Test
  void textUndZahlLesenNurEinfacheWerte() {
    // text returns strings and numbers as strings and null for JSON null, objects and missing
    // keys; zahl parses "12" and gives 0 for null, objects, arrays, "abc" and missing keys.
    JsonObject o = JsonParser.parseString("{\"s\":\"12\",\"n\":7,\"null\":null,\"o\":{},\"a\":[1],\"w\":\"abc\"}").getAsJsonObject();
    assertEquals("12", OsirisVerbindung.text(o, "s"));
    assertEquals("7", OsirisVerbindung.text(o, "n"));
    assertNull(OsirisVerbindung.text(o, "null"));
    assertNull(OsirisVerbindung.text(o, "o"));
    assertNull(OsirisVerbindung.text(o, "fehlt"));
    assertEquals(12, OsirisVerbindung.zahl(o, "s"));
    assertEquals(7, OsirisVerbindung.zahl(o, "n"));
    for (String k : List.of("null", "o", "a", "w", "fehlt")) assertEquals(0, OsirisVerbindung.zahl(o, k), k);
  }
}
