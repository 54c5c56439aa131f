/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using one static key and
 * a fresh random IV per message. encrypt and decrypt are exact inverses over the Base64
 * IV-plus-ciphertext layout. The public static flags are mutable and apply to every instance.
 */
package rm.com.android.sdk.core;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC encryption of request and response bodies. Off by default; when on, HttpClient sends
 * keyVersion in a header so the server knows which key to use. A ciphertext is the Base64 of a
 * random 16-byte IV followed by the encrypted UTF-8 text. Failures give null.
 */
public class AesCipher {

    public static Boolean encryptionEnabled = Boolean.FALSE;
    public static String keyVersion = "1";
    /** The key for keyVersion, shared with the server. */
    static byte[] key = "rm-sdk-body-key1".getBytes(StandardCharsets.UTF_8);

    public String encrypt(String text) {
        try {
            byte[] iv = new byte[16];
            // A fresh random IV per call means the same text encrypts differently each time;
            // decrypt reads the IV back from the first 16 bytes.
            new SecureRandom().nextBytes(iv);
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            // NO_WRAP keeps the Base64 on one line. A 5-character ASCII text pads to one 16-byte
            // block, so 32 bytes go in and 44 Base64 characters come out.
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String decrypt(String text) {
        try {
            byte[] in = Base64.decode(text, Base64.NO_WRAP);
            byte[] iv = new byte[16];
            System.arraycopy(in, 0, iv, 0, iv.length);
            // Input shorter than 16 bytes, a wrong key or bad padding throws, and the catch turns
            // it into null.
            byte[] plain = cipher(Cipher.DECRYPT_MODE, iv).doFinal(in, iv.length, in.length - iv.length);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Cipher cipher(int mode, byte[] iv) throws Exception {
        // A new Cipher is built per call, since Cipher instances hold state between init and
        // doFinal.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
