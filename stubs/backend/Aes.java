/*
 * Stand-in for the app's own backend API server: the AES it shares with the app for the auth
 * code (AES/CBC/PKCS5Padding). Keys are the Local server entry's keys, made for this stand-in:
 * the app encrypts with the send key and this side decrypts with it; this side encrypts with the
 * receive key and the app decrypts with it. Ciphertext and IV travel as Base64.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Aes {
    /** "stand-in-send-16": app -> server (POST userauthentication meguri_pw). */
    static final String SEND_KEY = "c3RhbmQtaW4tc2VuZC0xNg==";
    /** "stand-in-recv-16": server -> app (GET userauthentication?encrypt=1 meguri_pw). */
    static final String RECEIVE_KEY = "c3RhbmQtaW4tcmVjdi0xNg==";

    private static final SecureRandom RANDOM = new SecureRandom();

    private Aes() {
    }

    /** Decrypts Base64 ciphertext with a Base64 IV; null when it does not decrypt. */
    static String decrypt(String base64Key, String base64Cipher, String base64Iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key(base64Key), new IvParameterSpec(decode(base64Iv)));
            return new String(cipher.doFinal(decode(base64Cipher)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException | NullPointerException e) {
            return null;
        }
    }

    /** Encrypts with a fresh random IV; returns {Base64 ciphertext, Base64 IV}. */
    static String[] encrypt(String base64Key, String plain) {
        try {
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key(base64Key), new IvParameterSpec(iv));
            byte[] out = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return new String[] {Base64.getEncoder().encodeToString(out), Base64.getEncoder().encodeToString(iv)};
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static SecretKeySpec key(String base64Key) {
        return new SecretKeySpec(Base64.getDecoder().decode(base64Key), "AES");
    }

    private static byte[] decode(String base64) {
        return Base64.getMimeDecoder().decode(base64);
    }
}
