/*
 * Returns the stored key string unchanged, so decode(null) returns null.
 */
package co.jalvanor.writer.billing;

/** Holds the billing key's obfuscation. This build decodes none: the key stays as it is stored. */
public final class KeyCodec {
    private KeyCodec() {
    }

    public static String decode(String encoded) {
        return encoded;
    }
}
