// Stands in for the backend's password check of the value that utils/PasswordUtils.encrypt sends.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The scheme of utils/PasswordUtils: with issafe=1 the app sends userpass = lower-case hex MD5 of
 * the UTF-8 password, which is compared with the MD5 of the stored password; without it userpass
 * is the password itself.
 */
final class Passwords {

    private Passwords() {
    }

    static boolean matches(String userpass, boolean safe, String stored) {
        return safe ? userpass.equalsIgnoreCase(md5(stored)) : userpass.equals(stored);
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
