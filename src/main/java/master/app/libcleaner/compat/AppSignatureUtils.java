/*
 * Reduces an array of signatures to one 64-bit number by hashing them together with MD5.
 */
package master.app.libcleaner.compat;

import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppSignatureUtils {

    /**
     * MD5 over all signatures, its first eight bytes as a long; 0 when MD5 is unavailable.
     */
    public static long computeSignatureBaiduMd5(Signature[] sigs) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // Signatures are hashed in array order, so the same set in another order gives another
            // value.
            for (Signature sig : sigs) {
                md5.update(sig.toByteArray());
            }
            byte[] digest = md5.digest();
            // The first eight digest bytes are packed big-endian: bytes 01 02 03 04 05 06 07 08
            // give 0x0102030405060708; the 0xff mask stops a negative byte from filling the upper
            // bits with ones.
            long value = 0;
            for (int i = 0; i < 8; i++) {
                value = (value << 8) | (digest[i] & 0xff);
            }
            return value;
        } catch (NoSuchAlgorithmException e) {
            return 0;
        }
    }
}
