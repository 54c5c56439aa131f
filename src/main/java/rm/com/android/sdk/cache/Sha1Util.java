/*
 * Hashes a string with SHA-1 over its UTF-8 bytes and returns the digest as lowercase hex text. A
 * null input, or a failure while hashing, returns null; a failure also sends an error report.
 */
package rm.com.android.sdk.cache;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import rm.com.android.sdk.core.ErrorReport;

public class Sha1Util {
    /**
     * On success the result is always 40 characters long, because the 20-byte SHA-1 digest becomes
     * two hex digits per byte.
     */
    public static String sha1(String text) {
        String hash = null;
        if (text != null) {
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-1");
                // The whole text as UTF-8, so every character counts, an emoji's as well.
                digest.update(text.getBytes("UTF-8"));
                hash = toHex(digest.digest());
                return hash;
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                new ErrorReport.Builder(e).setCampaignId("SHA1").build().send();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                new ErrorReport.Builder(e).setCampaignId("SHA1").build().send();

            }
        }
        return hash;

    }

    /**
     * Writes every byte as two lowercase hex digits, high nibble first.
     */
    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte value : bytes) {
            // The shift binds before the mask, so this is (value >>> 4) & 0xF. The byte is
            // sign-extended to an int first, and the mask trims it back to four bits. For example,
            // byte 0xAF (-81) becomes 0xFFFFFFAF, which shifts to 0x0FFFFFFA and masks to 0xA,
            // giving 'a'. The second pass takes 0xF and gives 'f', so the pair is "af".
            int nibble = value >>> 4 & 0xF;
            for (int half = 0; half < 2; half++) {
                char digit;
                // 48 is '0' and 97 is 'a', so nibbles 0 to 9 become '0' to '9' and nibbles 10 to
                // 15 become 'a' to 'f'.
                if ((nibble >= 0) && (nibble <= 9)) {
                    digit = (char) (nibble + 48);
                } else {
                    digit = (char) (97 + (nibble - 10));
                }
                builder.append(digit);
                nibble = value & 0xF;
            }
        }
        return builder.toString();
    }
}
