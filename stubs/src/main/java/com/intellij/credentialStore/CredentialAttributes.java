// Ersatz der IDE-Plattform (stand-in): der Ort eines Geheimnisses, benannt nach seinem Dienst.
package com.intellij.credentialStore;

public record CredentialAttributes(String dienst) {
  public String getServiceName() { return dienst; }
}
