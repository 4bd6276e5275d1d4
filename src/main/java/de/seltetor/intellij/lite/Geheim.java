/*
 * Reads and writes the account token in the IDE's PasswordSafe under one fixed credential entry,
 * treating blank values like no token.
 */
package de.seltetor.intellij.lite;

import com.intellij.credentialStore.CredentialAttributes;
import com.intellij.credentialStore.CredentialAttributesKt;
import com.intellij.ide.passwordSafe.PasswordSafe;

import org.jetbrains.annotations.Nullable;

/** Hält den Kontotoken in der PasswordSafe der IDE. */
final class Geheim {

    /**
     * Static helpers only; never instantiated.
     */
    private Geheim() {}

    private static CredentialAttributes ort() {
        // Built anew on each call but always from the same service name, so reads and writes hit
        // one entry.
        return new CredentialAttributes(CredentialAttributesKt.generateServiceName("Osiris", "Konto"));
    }

    static @Nullable String token() {
        String t = PasswordSafe.getInstance().getPassword(ort());
        // Blank is mapped to null so callers check a single case.
        return (t == null || t.isBlank()) ? null : t;
    }

    /** Speichert den Token; {@code null} löscht ihn (Abmelden). */
    static void merke(@Nullable String token) {
        // Blank tokens are cleared just like null.
        PasswordSafe.getInstance().setPassword(ort(), (token == null || token.isBlank()) ? null : token);
    }
}
