// Ersatz der IDE-Plattform (stand-in): baut Dienstnamen für Geheimnisse.
package com.intellij.credentialStore;

public final class CredentialAttributesKt {
  public static String generateServiceName(String teilsystem, String schluessel) {
    return teilsystem + " — " + schluessel;
  }
}
