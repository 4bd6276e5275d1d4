// Ersatz der IDE-Plattform (stand-in): öffnet keinen Browser, sondern sagt, was er öffnen würde.
package com.intellij.ide;

public final class BrowserUtil {
  public static void browse(String url) { System.out.println("Browser öffnet: " + url); }
}
