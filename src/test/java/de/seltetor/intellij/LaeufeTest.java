/*
 * Tests run and action handling over the bridge against one shared project whose pom.xml has
 * profiles a and b and whose build.gradle has the tasks hallo and ohne. auf copies System.out into
 * konsole, so tests can wait for lines that actions print; ab restores System.out, closes the
 * project and stops the server. sende fills in the project path, and replies are picked out by run
 * id; mitschrift joins a run's output lines and its exit code. neuEinlesen runs first and
 * phasenVonMavenUndGradle second, and the remaining tests follow them.
 */
package de.seltetor.intellij;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.util.concurrency.AppExecutorUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** A6–A12 über Osiris-Nachrichten an OsirisVerbindung; die Regeln von Laeufe und MavenLauf, die Phasen. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LaeufeTest {
  /**
   * Copy of everything written to System.out; guarded by its own monitor because output threads
   * write while tests read.
   */
  static final ByteArrayOutputStream konsole = new ByteArrayOutputStream();
  /**
   * The original stdout, restored in ab and still fed every byte.
   */
  static PrintStream vorher = System.out;
  static Path ordner;
  static Project p;
  static OsirisGegenstelle g;

  @BeforeAll
  static void auf() throws Exception {
    // Points user.home at the test home before the project and bridge are created.
    System.setProperty("user.home", OsirisGegenstelle.HOME.toString());
    System.setOut(new PrintStream(new OutputStream() {
      // Each byte goes to the real stdout and to konsole; the PrintStream flushes automatically.
      @Override public void write(int b) { vorher.write(b); synchronized (konsole) { konsole.write(b); } }
    }, true));
    ordner = Files.createTempDirectory("laeufe");
    Files.writeString(ordner.resolve("pom.xml"), "<project><modelVersion>4.0.0</modelVersion><groupId>t</groupId><artifactId>t</artifactId>"
        + "<version>1</version><profiles><profile><id>a</id></profile><profile><id>b</id></profile></profiles></project>");
    // Task hallo has a group and a description and ohne has neither; the task list later shows
    // ohne under the group other.
    Files.writeString(ordner.resolve("build.gradle"),
        "task hallo { group = 'eigene'; description = 'Sagt hallo'; doLast { println 'hallo gradle' } }\ntask ohne\n");
    p = ProjectManager.getInstance().oeffne(ordner);
    // Starts the bridge for p, then the server; the hallo read here is not left for the tests to
    // see.
    new OsirisStart().execute(p, null);
    g = OsirisGegenstelle.starte();
    g.naechste("hallo");
  }

  @AfterAll
  static void ab() throws Exception {
    System.setOut(vorher);
    SwingUtilities.invokeAndWait(() -> ProjectManager.getInstance().schliesse(p));
    g.close();
  }

  /** Sendet {t, projekt, …rest}; rest mit ' statt ". */
  static void sende(String t, String rest) {
    // Every ' in the whole string becomes ", so values must not contain apostrophes;
    // sende("stopp", "'id':'s'") sends {"t":"stopp","projekt":"<base>","id":"s"}.
    g.sende(("{'t':'" + t + "','projekt':'" + p.getBasePath() + "'," + rest + "}").replace('\'', '"'));
  }

  static RunnerAndConfigurationSettings konfiguration(String name, String... befehl) {
    // A Shell configuration that runs befehl in the project folder; messages name it as
    // Shell.<name>.
    return new RunnerAndConfigurationSettings(p, new ConfigurationType("Shell", "Shell"), name, List.of(befehl), ordner.toString());
  }

  static JsonObject naechste(String t, String id) throws InterruptedException {
    // Messages for other ids are skipped and lost from the queue.
    return g.naechste(t, n -> id.equals(n.get("id").getAsString()));
  }

  static String text(String t, String id, String... k) throws InterruptedException {
    return naechste(t, id).get(k.length > 0 ? k[0] : "text").getAsString();
  }

  static int code(String id) throws InterruptedException { return naechste("lauf-ende", id).get("code").getAsInt(); }

  /** "aus:…"/"fehler:…" je Zeile, dann "ende:code". */
  static String mitschrift(String id) throws InterruptedException {
    StringBuilder b = new StringBuilder();
    // Each lauf message adds art:text and every text ends in a newline, giving for example
    // "aus:raus\nfehler:schief\n"; the loop stops once the "\nProcess finished" line has been
    // added.
    for (String z = ""; !z.startsWith("\nProcess finished"); ) {
      JsonObject n = naechste("lauf", id);
      b.append(n.get("art").getAsString()).append(':').append(z = n.get("text").getAsString());
    }
    // The code is appended as a JSON element, so exit code 0 shows as ende:0.
    return b.append("ende:").append(naechste("lauf-ende", id).get("code")).toString();
  }

  @Test
  void laeufeMitAusgabeUndFehlern() throws Exception {
    // offline, ohneTests and profile a on, b off turn into -o -DskipTests -Pa,!b, and the output's
    // first line must echo the command.
    sende("lauf", "'id':'m','art':'maven','ziele':['validate'],'optionen':{'offline':true,'ohneTests':true,'profile':{'a':true,'b':false}}");
    assertEquals(p.getName() + " [validate]", text("lauf-start", "m", "name"));
    String m = mitschrift("m");
    assertTrue(m.startsWith("aus:mvn -o -DskipTests -Pa,!b validate\n") && m.contains("BUILD SUCCESS") && m.endsWith("ende:0"), m);
    sende("lauf", "'id':'g','art':'gradle','ziele':['hallo'],'debug':true,'optionen':{'offline':true}");
    String gr = mitschrift("g");
    assertTrue(gr.startsWith("aus:gradle --offline hallo\n") && gr.contains("aus:hallo gradle\n") && gr.endsWith("ende:0"), gr);
    // The command writes to both stdout and stderr and exits 3; stderr lines arrive with art
    // fehler.
    RunManager.getInstance(p).addConfiguration(konfiguration("zwei", "sh", "-c", "echo raus; echo schief >&2; exit 3"));
    sende("lauf", "'id':'k','art':'konfiguration','konfiguration':'Shell.zwei'");
    String k = mitschrift("k");
    assertTrue(k.contains("aus:raus\n") && k.contains("fehler:schief\n") && k.endsWith("ende:3"), k);

    // A project path that is not open ends the run with a text only.
    g.sende("{\"t\":\"lauf\",\"id\":\"x1\",\"art\":\"maven\",\"projekt\":\"/nicht/offen\"}");
    assertEquals("Das Projekt ist in IntelliJ nicht offen.", text("lauf-ende", "x1"));
    sende("lauf", "'id':'x2','art':'zaubern'");
    assertEquals("Nichts zum Ausführen gefunden.", text("lauf-ende", "x2"));
    sende("lauf", "'id':'x3','art':'konfiguration','konfiguration':'Shell.fehlt'");
    assertEquals("Nichts zum Ausführen gefunden.", text("lauf-ende", "x3"));
    // A profile value of null ends the run with "Nicht gestartet: " and no code field.
    sende("lauf", "'id':'x4','art':'maven','ziele':['validate'],'optionen':{'profile':{'a':null}}");
    JsonObject x4 = naechste("lauf-ende", "x4");
    assertTrue(x4.get("text").getAsString().startsWith("Nicht gestartet: ") && !x4.has("code"), x4.toString());
  }

  @Test
  void bauenMitCompilerMeldungen() throws Exception {
    Path a = Files.createDirectories(ordner.resolve("src/de")).resolve("A.java");
    Files.writeString(a, "package de;\nclass A {\n  java.util.List l = new java.util.ArrayList<String>();\n  int x = \"text\";\n}\n");
    sende("lauf", "'id':'b','art':'bauen'");
    assertEquals("Build Project", text("lauf-start", "b", "name"));
    naechste("lauf", "b");
    JsonObject b = naechste("lauf", "b");
    String t = b.get("text").getAsString();
    assertTrue(t.startsWith("FEHLER " + a + ":4  ") && t.contains("\nWARNUNG " + a + ":3  ") && t.endsWith("Fertig: 1 Fehler, 1 Warnungen.\n"), t);
    assertEquals("fehler", b.get("art").getAsString());
    assertEquals(1, code("b"));
    // With the file fixed, a rebuild ends with code 0; the file is deleted afterwards so later
    // builds do not see it.
    Files.writeString(a, "package de;\nclass A {}\n");
    sende("lauf", "'id':'r','art':'neu-bauen'");
    assertEquals("Rebuild Project", text("lauf-start", "r", "name"));
    assertEquals(0, code("r"));
    Files.delete(a);
  }

  @Test
  void stoppBeendetDenLauf() throws Exception {
    RunManager.getInstance(p).addConfiguration(konfiguration("lang", "sleep", "60"));
    sende("lauf", "'id':'s','art':'konfiguration','konfiguration':'Shell.lang'");
    naechste("lauf-start", "s");
    sende("stopp", "'id':'s'");
    // 143 is 128 + 15, the exit status of a process ended by SIGTERM.
    assertEquals(143, code("s"));
  }

  /** Erkennen des Laufs (gehoertDazu) und die 60-s-Frist, deren Auftrag vorgezogen statt abgewartet wird. */
  @Test
  void erkennenUndFrist() throws Exception {
    // The registered weg runs a program that does not exist; the run started below under the same
    // name uses sh -c "exit 7".
    RunManager.getInstance(p).addConfiguration(konfiguration("weg", "/nicht/da/prog"));
    Runnable frist = frist("w1");
    SwingUtilities.invokeAndWait(() -> {
      // Starts anders and then weg directly in the IDE; code 7 shows that w1 was matched to the
      // weg run started here.
      ProgramRunnerUtil.executeConfiguration(konfiguration("anders", "true"), DefaultRunExecutor.getRunExecutorInstance());
      ProgramRunnerUtil.executeConfiguration(konfiguration("weg", "sh", "-c", "exit 7"), DefaultRunExecutor.getRunExecutorInstance());
    });
    assertEquals("weg", text("lauf-start", "w1", "name"));
    assertEquals(7, code("w1"));
    // Runs w1's deadline task now instead of waiting 60 s; because w1 was recognised it must send
    // nothing, so the next lauf-ende comes from w2.
    frist.run();
    frist = frist("w2");
    frist.run();
    // w1 wurde erkannt und meldet die Frist nicht; w2 startete nie.
    JsonObject w2 = g.naechste("lauf-ende");
    assertEquals("w2 IntelliJ hat den Lauf nicht gestartet.", w2.get("id").getAsString() + " " + w2.get("text").getAsString());
  }

  static Runnable frist(String id) throws InterruptedException {
    // Snapshots the scheduler queue before sending, then polls up to 100 times every 50 ms (5 s)
    // for a new task delayed more than 30 s.
    var takt = (ScheduledThreadPoolExecutor) AppExecutorUtil.getAppScheduledExecutorService();
    Set<Runnable> alt = new HashSet<>(takt.getQueue());
    sende("lauf", "'id':'" + id + "','art':'konfiguration','konfiguration':'Shell.weg'");
    for (int i = 0; i < 100; i++, Thread.sleep(50)) {
      for (Runnable r : takt.getQueue()) if (!alt.contains(r) && ((RunnableScheduledFuture<?>) r).getDelay(TimeUnit.SECONDS) > 30) return r;
    }
    throw new AssertionError("keine Frist");
  }

  @Test
  void listeUndMavenSchalter() {
    // liste turns array elements into strings, so ['x',1,true] becomes ["x","1","true"], and gives
    // an empty list for a non-array field.
    var o = JsonParser.parseString("{'a':['x',1,true],'b':'x','profile':{'x':true,'y':false,'z':'ja'},'offline':1,'ohneTests':'true'}").getAsJsonObject();
    assertEquals(List.of("x", "1", "true"), Laeufe.liste(o, "a"));
    assertEquals(List.of(), Laeufe.liste(o, "b"));
    // Only true switches a profile on, so 'ja' gives !z; the string 'true' for ohneTests adds
    // -DskipTests, while offline 1 adds no -o.
    assertEquals(List.of("mvn", "-DskipTests", "-Px,!y,!z", "validate"), MavenLauf.einstellungen(p, p.getBasePath(), List.of("validate"), o).getBefehl());
  }

  static void konsoleZeigt(String text) throws InterruptedException {
    // Polls up to 200 times every 50 ms, about 10 s.
    for (int i = 0; i < 200; i++, Thread.sleep(50)) synchronized (konsole) { if (konsole.toString().contains(text)) return; }
    fail("nicht auf der Konsole: " + text);
  }

  /** Nachricht t dieses Projekts, binnen 60 s (gradle). */
  static JsonObject warte(String t, Predicate<JsonObject> passt) throws InterruptedException {
    // Each naechste gives up after 20 s; the loop keeps retrying until 60 s have passed, and only
    // messages of this project count.
    for (long ende = System.currentTimeMillis() + 60_000; ; ) {
      try {
        return g.naechste(t, n -> p.getBasePath().equals(n.get("projekt").getAsString()) && passt.test(n));
      } catch (AssertionError e) {
        if (System.currentTimeMillis() > ende) throw e;
      }
    }
  }

  @Test
  @Order(1)
  void neuEinlesen() throws Exception {
    sende("aktion", "'was':'neu-einlesen','art':'maven'");
    konsoleZeigt("Maven: neu eingelesen " + ordner.resolve("pom.xml"));
    sende("aktion", "'was':'neu-einlesen','art':'gradle'");
    String l = warte("gradle-aufgaben", n -> n.getAsJsonArray("liste").size() > 0).get("liste").toString();
    // Expects hallo with group and description, and ohne with group other and no beschreibung.
    assertTrue(l.contains("{\"name\":\"hallo\",\"gruppe\":\"eigene\",\"beschreibung\":\"Sagt hallo\"}") && l.contains("{\"name\":\"ohne\",\"gruppe\":\"other\"}"), l);
  }

  @Test
  void aktionenMitDerPom() throws Exception {
    // Each row holds the action name, extra fields and the action id the bridge prints together
    // with the pom path.
    for (String[] f : new String[][] {{"ordner-aktualisieren", "", "Maven.UpdateFolders"},
        {"quellen-laden", ",'welche':'quellen'", "Maven.DownloadAllSources"}, {"quellen-laden", ",'welche':'doku'", "Maven.DownloadAllDocs"},
        {"quellen-laden", "", "Maven.DownloadAllSourcesAndDocs"}, {"effektive-pom", "", "Maven.ShowEffectivePom"},
        {"settings-xml", "", "Maven.OpenSettingsXml"}, {"abhaengigkeiten-analyse", ",'art':'maven'", "Maven.ViewDependencyAnalyzer"},
        {"abhaengigkeiten-analyse", ",'art':'gradle'", "Gradle.ViewDependencyAnalyzer"}}) {
      sende("aktion", "'was':'" + f[0] + "'" + f[1]);
      konsoleZeigt("Aktion " + f[2] + ": " + ordner.resolve("pom.xml"));
    }
  }

  /**
   * Gives an empty string when nothing is selected, so the equals checks below do not fail on a
   * missing field.
   */
  static String gewaehlt(JsonObject n) { return n.has("gewaehlt") ? n.get("gewaehlt").getAsString() : ""; }

  static void druecke(String titel, String knopf) throws InterruptedException {
    // Looks for up to 200 times every 50 ms for a showing dialog with this title, clicks the
    // button on the event thread, then waits until the dialog is gone.
    for (int i = 0; i < 200; i++, Thread.sleep(50)) {
      for (Window w : Window.getWindows()) {
        if (w instanceof JDialog d && d.isShowing() && titel.equals(d.getTitle())) {
          SwingUtilities.invokeLater(knopf(d.getContentPane(), knopf)::doClick);
          while (d.isShowing()) Thread.sleep(20);
          return;
        }
      }
    }
    fail("kein Dialog " + titel);
  }

  /**
   * A matching button directly inside c is returned at once; otherwise the result comes from the
   * first child container that holds one.
   */
  static JButton knopf(Container c, String text) {
    JButton b = null;
    for (Component k : c.getComponents()) {
      if (k instanceof JButton j && text.equals(j.getText())) return j;
      if (b == null && k instanceof Container i) b = knopf(i, text);
    }
    return b;
  }

  @Test
  void konfigurationen() throws Exception {
    String validate = "MavenRunConfiguration." + p.getName() + " [validate]", clean = "MavenRunConfiguration." + p.getName() + " [clean]";
    sende("aktion", "'was':'konfiguration-anlegen','art':'maven','ziele':['validate']");
    warte("konfigurationen", n -> gewaehlt(n).equals(validate));
    sende("aktion", "'was':'konfiguration-anlegen','art':'gradle','ziele':['hallo'],'bearbeiten':true");
    // Cancelling the edit dialog drops the Gradle hallo configuration, while OK keeps the clean
    // one and makes it the selection.
    druecke("Modify Run Configuration", "Abbrechen");
    sende("aktion", "'was':'konfiguration-anlegen','art':'maven','ziele':['clean'],'bearbeiten':true");
    druecke("Modify Run Configuration", "OK");
    JsonObject k = warte("konfigurationen", n -> gewaehlt(n).equals(clean));
    assertTrue(k.toString().contains(validate) && !k.toString().contains("[hallo]"), k.toString());
    sende("aktion", "'was':'konfiguration-waehlen','konfiguration':'" + validate + "'");
    warte("konfigurationen", n -> gewaehlt(n).equals(validate));
    sende("aktion", "'was':'konfiguration-bearbeiten','konfiguration':'" + clean + "'");
    warte("konfigurationen", n -> gewaehlt(n).equals(clean));
    druecke("Run/Debug Configurations", "OK");
  }

  @Test
  @Order(2)
  void phasenVonMavenUndGradle() throws Exception {
    // Rows share state in order: maven validate gives [validate], gradle hallo appends it, then
    // 'an':false removes validate and leaves [hallo].
    for (String[] f : new String[][] {{"maven", "validate", "", "[\"validate\"]"}, {"gradle", "hallo", "", "[\"validate\",\"hallo\"]"},
        {"maven", "validate", ",'an':false", "[\"hallo\"]"}}) {
      sende("aktion", "'was':'phase','art':'" + f[0] + "','phase':'BEFORE_COMPILE','ziel':'" + f[1] + "'" + f[2]);
      warte("phasen", n -> n.getAsJsonObject("phasen").get("BEFORE_COMPILE").toString().equals(f[3]));
    }
  }
}
