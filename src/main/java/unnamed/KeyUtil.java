/*
 * Builds cache keys: format fills a template through String.format, and digest turns any string
 * into a fixed-length MD5 hex key.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Formatting and hashing of cache keys.
 */
public class KeyUtil {

    public static String format(String format, Object... args) {
        return String.format(format, args);
    }

    /** The MD5 digest of the string, as lowercase hex. */
    public static String digest(String text) {
        try {
            // The UTF-8 encoding is fixed, so the digest does not depend on the platform's default
            // charset.
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : hash) {
                // %02x pads each of the 16 bytes to two digits and prints a negative byte as its
                // unsigned value (-1 gives ff), so the key is always 32 characters.
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5. The checked exception is rethrown unchecked so
            // callers need no catch.
            throw new IllegalStateException(e);
        }
    }
}
