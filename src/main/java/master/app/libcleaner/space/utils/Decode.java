/*
 * Turns a name into the 32-digit lowercase hex MD5 of its lowercased UTF-8 bytes, so equal names
 * in any case give the same key.
 */
package master.app.libcleaner.space.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * The key form of package and folder names in the trash rules database: the MD5 digest of the
 * lowercased name, in hex. Folder names are folded to lowercase because the cloud sends paths in
 * lowercase and shared storage ignores case.
 */
public class Decode {

    public static String encode(String name) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(name.toLowerCase(Locale.US).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // The 0xff mask and %02x keep leading zeros and avoid sign extension, so every
                // byte gives exactly two digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 and UTF-8 are required on every Java platform, so these failures are rethrown
            // unchecked instead of being passed to callers.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
