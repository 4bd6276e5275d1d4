// Ersatz der IDE-Plattform (stand-in): der Passwortspeicher, nur im Speicher dieses Prozesses.
package com.intellij.ide.passwordSafe;

import com.intellij.credentialStore.CredentialAttributes;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PasswordSafe {
  private static final PasswordSafe INSTANZ = new PasswordSafe();
  /**
   * Memory only, keyed by service name; the platform persists credentials.
   */
  private final Map<String, String> geheim = new ConcurrentHashMap<>();

  public static PasswordSafe getInstance() { return INSTANZ; }

  public String getPassword(CredentialAttributes ort) { return geheim.get(ort.getServiceName()); }

  public void setPassword(CredentialAttributes ort, String wert) {
    if (wert == null) geheim.remove(ort.getServiceName());
    else geheim.put(ort.getServiceName(), wert);
  }
}
