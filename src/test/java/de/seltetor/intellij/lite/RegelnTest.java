/*
 * Checks the rules for the notes folder, the chat list and the session history without opening a
 * page. ultrabrain builds a folder at Osiris under the temp home. It then checks tree order and
 * filtering, path resolution that stays inside the folder, name cleaning for new notes, search,
 * and the cap on tree size. chatsUndVerlauf checks OsirisChats' titles and limit, and how Verlauf
 * finds and trims a session file.
 */
package de.seltetor.intellij.lite;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.*;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class RegelnTest {
  @TempDir Path tmp;

  @Test
  void ultrabrain() throws Exception {
    System.setProperty("user.home", tmp.toString());
    Path w = tmp.resolve("Osiris");
    OsirisEinstellungen.stand().ultrabrain = "";
    for (String n : List.of("Z.md", "a.txt", "x.java", ".geheim.md", "node_modules/n.md", "C/c.md", "b/1/2/3/4/5/6/7/t.md", "b/1/2/3/4/5/6/7/8/u.md"))
      Files.writeString(Files.createDirectories(w.resolve(n).getParent()).resolve(n.replaceAll(".*/", "")), "Zeile mit Wort\n");
    // Folders come before files and names sort ignoring case (b before C, a.txt before Z.md). The
    // hidden .geheim.md, node_modules and x.java are left out, and the deep branch stops after
    // folder 7, so u.md under folder 8 is absent. The regex keeps each name value followed by a
    // space.
    assertEquals("b 1 2 3 4 5 6 7 t.md C c.md a.txt Z.md  ", Ultrabrain.baum().toString().replaceAll(".*?\"name\":\"([^\"]*)\"|.+$", "$1 "));

    assertNull(Ultrabrain.aufloesen("../Osiris2/x.md"));
    assertEquals(w.resolve("C/c.md").toFile(), Ultrabrain.aufloesen("C/../C/c.md"));

    // a/b? becomes a b.md inside C. A name that cleans to nothing, or a parent that leaves the
    // notes folder, gives null. An existing Z.md is returned with its content untouched.
    assertEquals(w.resolve("C/a b.md").toFile(), Ultrabrain.neu("C", "a/b?"));
    assertNull(Ultrabrain.neu("", " :* "));
    assertNull(Ultrabrain.neu("..", "weg"));
    assertEquals(w.resolve("Z.md").toFile(), Ultrabrain.neu("", "Z.md"));
    assertEquals("Zeile mit Wort\n", Files.readString(w.resolve("Z.md")));

    // Search ignores case, but the one-letter query w finds nothing although Wort contains it; a
    // hit on the file name a b.md has an empty zeile.
    assertEquals(0, Ultrabrain.suche("w").size());
    assertTrue(Ultrabrain.suche("WORT").toString().contains("\"C/c.md\",\"name\":\"c.md\",\"zeile\":\"Zeile mit Wort\""));
    assertEquals("", Ultrabrain.suche("a b").get(0).getAsJsonObject().get("zeile").getAsString());
    // With 4010 extra files the tree is cut off: splitting on pfad gives 4001 parts, that is 4000
    // entries carrying a pfad.
    for (int i = 0; i < 4010; i++) Files.createFile(w.resolve("C/" + i + ".md"));
    assertEquals(4001, Ultrabrain.baum().toString().split("pfad").length);
  }

  @Test
  void chatsUndVerlauf() throws Exception {
    OsirisChats c = new OsirisChats();
    c.merke(" ", "leer");
    c.merke("1", "erster");
    c.merke("2", "x".repeat(80));
    c.merke("1", " ");
    var l = c.liste();
    assertEquals(List.of(2, "1", "erster", "x".repeat(59) + "…"), List.of(l.size(), l.get(0).id, l.get(0).titel, l.get(1).titel));
    for (int i = 0; i < 60; i++) c.merke("n" + i, "t");
    assertEquals(List.of(50, "n59"), List.of(c.liste().size(), c.liste().get(0).id));

    System.setProperty("user.home", tmp.toString());
    String id = "abcdef01-2345";
    assertTrue(Verlauf.istSitzung(id));
    assertFalse(Verlauf.istSitzung("../../etc") || Verlauf.istSitzung("abc") || Verlauf.istSitzung(null));
    // Project path /w/p is looked up in folder -w-p, with its slashes turned into dashes.
    Path d = Files.createDirectories(tmp.resolve(".claude/projects/-w-p"));
    // Of 1000 lines, 500 are not blank, and lies must return only the last 400 of those, z200 to
    // z998. The same lines come back for another project path, while an id containing ../ gives an
    // empty list.
    Files.write(d.resolve(id + ".jsonl"), IntStream.range(0, 1000).mapToObj(i -> i % 2 == 0 ? "z" + i : " ").toList());
    List<String> z = Verlauf.lies("/w/p", id);
    assertEquals(List.of(400, "z200", "z998"), List.of(z.size(), z.get(0), z.get(399)));
    assertEquals(z, Verlauf.lies("/anderes", id));
    assertEquals(List.of(), Verlauf.lies("/w/p", "../-w-p/" + id));
  }
}
