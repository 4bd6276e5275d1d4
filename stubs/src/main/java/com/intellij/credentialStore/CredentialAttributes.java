// Ersatz der IDE-Plattform (stand-in): der Ort eines Geheimnisses, benannt nach seinem Dienst.
package com.intellij.credentialStore;

public final class CredentialAttributes {
  private final String dienst;

  public CredentialAttributes(String dienst) { this.dienst = dienst; }

  public String getServiceName() { return dienst; }
}
