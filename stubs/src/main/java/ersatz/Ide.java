// Ersatz der IDE (stand-in): der Starter; je Ordner ein Projektfenster mit dem Plugin aus META-INF/plugin.xml.
package ersatz;

import com.intellij.ide.ui.LafManager;
import com.intellij.ide.ui.LafManagerListener;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.externalSystem.importing.ImportSpecBuilder;
import com.intellij.openapi.externalSystem.util.ExternalSystemUtil;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.startup.ProjectActivity;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.ui.content.Content;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class Ide {
  private static final Element PLUGIN = lies();
  private static final Continuation<Unit> WEITER = new Continuation<>() {
    @Override public CoroutineContext getContext() { return EmptyCoroutineContext.INSTANCE; }

    @Override public void resumeWith(Object ergebnis) {}
  };

  private Ide() {}

  public static void main(String[] args) {
    // Every action is created eagerly at startup through its no-argument constructor; the platform
    // loads actions lazily, and here group and shortcut elements of plugin.xml are ignored.
    for (Element a : elemente("action")) ActionManager.getInstance().registerAction(a.getAttribute("id"), (AnAction) neu(a.getAttribute("class")));
    List<String> ordner = args.length == 0 ? List.of(".") : List.of(args);
    SwingUtilities.invokeLater(() -> ordner.forEach(o -> oeffne(Path.of(o))));
  }

  /** Öffnet den Ordner als Projekt in einem Fenster: Menü, Editor-Reiter, Werkzeugfenster, dann die Startaktivitäten. */
  public static Project oeffne(Path ordner) {
    Project p = ProjectManager.getInstance().oeffne(ordner);
    JFrame f = new JFrame(p.getName() + " – Ersatz-IDE");
    f.setJMenuBar(menue(f, p));
    JPanel seite = new JPanel(new BorderLayout());
    // Tool windows share one side panel here, each adding its label and contents to the same
    // BorderLayout slots; the platform gives each tool window its own stripe button and window.
    for (Element w : elemente("toolWindow")) {
      ToolWindow tw = new ToolWindow(p);
      ((ToolWindowFactory) neu(w.getAttribute("factoryClass"))).createToolWindowContent(p, tw);
      JPanel inhalte = new JPanel(new GridLayout(0, 1));
      for (Content c : tw.getContentManager().getContents()) inhalte.add(c.getComponent());
      seite.add(new JLabel(" " + w.getAttribute("id")), BorderLayout.NORTH);
      seite.add(inhalte, BorderLayout.CENTER);
    }
    JSplitPane teilung = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, FileEditorManager.getInstance(p).komponente(), seite);
    teilung.setResizeWeight(0.6);
    f.add(teilung);
    f.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    f.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        f.dispose();
        ProjectManager.getInstance().schliesse(p);
        // When the last project window closes, the application is disposed and the process exits,
        // where the platform shows its welcome screen instead.
        if (ProjectManager.getInstance().getOpenProjects().length == 0) {
          Disposer.dispose(ApplicationManager.getApplication());
          System.exit(0);
        }
      }
    });
    f.setSize(1200, 800);
    f.setLocationByPlatform(true);
    f.setVisible(true);
    starte(p);
    return p;
  }

  /** Führt die postStartupActivity aus plugin.xml aus und stößt in einem Gradle-Ordner den Import an. */
  public static void starte(Project p) {
    // Activities run synchronously on the Swing thread, with a continuation that discards the
    // result, while the platform runs ProjectActivity.execute in a coroutine off the EDT.
    for (Element a : elemente("postStartupActivity")) ((ProjectActivity) neu(a.getAttribute("implementation"))).execute(p, WEITER);
    Path ordner = Path.of(p.getBasePath());
    if (Files.exists(ordner.resolve("build.gradle")) || Files.exists(ordner.resolve("build.gradle.kts"))) {
      ExternalSystemUtil.refreshProjects(new ImportSpecBuilder(p, org.jetbrains.plugins.gradle.util.GradleConstants.SYSTEM_ID));
    }
  }

  private static JMenuBar menue(JFrame f, Project p) {
    JMenu datei = new JMenu("Datei");
    JMenuItem oeffnen = new JMenuItem("Öffnen…");
    oeffnen.setAccelerator(KeyStroke.getKeyStroke("control O"));
    oeffnen.addActionListener(e -> {
      JFileChooser wahl = new JFileChooser(p.getBasePath());
      if (wahl.showOpenDialog(f) == JFileChooser.APPROVE_OPTION) {
        FileEditorManager.getInstance(p).oeffne(new VirtualFile(wahl.getSelectedFile().toPath()));
      }
    });
    JMenuItem schliessen = new JMenuItem("Reiter schließen");
    schliessen.setAccelerator(KeyStroke.getKeyStroke("control W"));
    schliessen.addActionListener(e -> {
      var fe = FileEditorManager.getInstance(p).getSelectedEditor();
      if (fe != null) FileEditorManager.getInstance(p).schliesse(fe.getFile());
    });
    JMenuItem projektZu = new JMenuItem("Projekt schließen");
    projektZu.addActionListener(e -> f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING)));
    datei.add(oeffnen);
    datei.add(schliessen);
    datei.add(projektZu);
    JMenu tools = new JMenu("Tools");
    // Every action from plugin.xml goes into this Tools menu whatever group it names, and its data
    // context carries only the project.
    for (Element a : elemente("action")) {
      JMenuItem m = new JMenuItem(a.getAttribute("text"));
      AnAction aktion = ActionManager.getInstance().getAction(a.getAttribute("id"));
      m.addActionListener(e -> aktion.actionPerformed(
          new AnActionEvent(SimpleDataContext.builder().add(CommonDataKeys.PROJECT, p).build(), "MainMenu")));
      tools.add(m);
    }
    JMenu ansicht = new JMenu("Ansicht");
    JCheckBoxMenuItem dunkel = new JCheckBoxMenuItem("Dunkel", LafManager.getInstance().istDunkel());
    dunkel.addActionListener(e -> LafManager.getInstance().setzeDunkel(dunkel.isSelected()));
    ApplicationManager.getApplication().getMessageBus().connect(p)
        .subscribe(LafManagerListener.TOPIC, l -> dunkel.setSelected(l.istDunkel()));
    ansicht.add(dunkel);
    JMenuBar leiste = new JMenuBar();
    leiste.add(datei);
    leiste.add(tools);
    leiste.add(ansicht);
    return leiste;
  }

  private static Element lies() {
    try (InputStream ein = Ide.class.getClassLoader().getResourceAsStream("META-INF/plugin.xml")) {
      if (ein == null) throw new IllegalStateException("META-INF/plugin.xml fehlt auf dem Klassenpfad");
      return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(ein).getDocumentElement();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private static List<Element> elemente(String name) {
    NodeList l = PLUGIN.getElementsByTagName(name);
    List<Element> liste = new ArrayList<>();
    for (int i = 0; i < l.getLength(); i++) liste.add((Element) l.item(i));
    return liste;
  }

  private static Object neu(String klasse) {
    try {
      return Class.forName(klasse).getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(klasse, e);
    }
  }
}
