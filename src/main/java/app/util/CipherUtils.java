/*
 * Encrypts and decrypts byte arrays with AES in CBC mode and PKCS5 padding, using a Base64-encoded
 * key read from the application's ApiServer. The local flag picks the send key; otherwise the
 * receive key is used. encrypt runs encryptRaw and then Base64-encodes the ciphertext, while
 * decryptBase64 Base64-decodes its input before calling decrypt. Every checked cryptographic
 * exception is logged through Logger and turned into null, so callers must null-check. Decryption
 * only recovers the plaintext when it uses the same key choice and IV that were used to encrypt.
 */
package app.util;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.quameto.anitrip.AppConstants;
import jp.quameto.anitrip.ButaimeguriApplication;

public class CipherUtils {
    @Nullable
    public static byte[] decryptBase64(@NonNull byte[] data, @NonNull byte[] iv, boolean local) {
        // Malformed Base64 makes Base64.decode throw IllegalArgumentException, which is not caught
        // here, unlike the cipher failures that return null.
        return decrypt(Base64.decode(data, Base64.DEFAULT), iv, local);
    }

    @Nullable
    private static byte[] decrypt(@NonNull byte[] data, @NonNull byte[] iv, boolean local) {
        String strKey;
        if (local) {
            strKey = ButaimeguriApplication.getApiServer().getSendKey();
        } else {
            strKey = ButaimeguriApplication.getApiServer().getReceiveKey();
        }

        // Base64デコードした共通鍵を設定
        byte[] byteKey = Base64.decode(strKey, Base64.DEFAULT);

        // The key must decode to 16, 24 or 32 bytes; any other length fails in cipher.init with
        // InvalidKeyException, and the method returns null.
        SecretKeySpec key = new SecretKeySpec(byteKey, "AES");
        // The iv must be exactly 16 bytes, one AES block, or init throws
        // InvalidAlgorithmParameterException.
        IvParameterSpec iv2 = new IvParameterSpec(iv);

        Cipher cipher;
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        } catch (NoSuchAlgorithmException e) {
            Logger.error("CipherUtils", "NoSuchAlgorithmException", e);
            return null;
        } catch (NoSuchPaddingException e) {
            Logger.error("CipherUtils", "NoSuchPaddingException", e);
            return null;
        }

        try {
            cipher.init(Cipher.DECRYPT_MODE, key, iv2);
        } catch (InvalidKeyException e) {
            Logger.error("CipherUtils", "InvalidKeyException", e);
            return null;
        } catch (InvalidAlgorithmParameterException e) {
            Logger.error("CipherUtils", "InvalidAlgorithmParameterException", e);
            return null;
        }

        byte[] encrypted;

        try {
            // If the input length is not a multiple of 16, IllegalBlockSizeException is thrown. A
            // wrong key or corrupted data usually shows up as BadPaddingException. On success the
            // padding is stripped, so the array holds the plaintext despite the variable name.
            encrypted = cipher.doFinal(data);
        } catch (IllegalBlockSizeException e) {
            Logger.error("CipherUtils", "IllegalBlockSizeException", e);
            return null;
        } catch (BadPaddingException e) {
            Logger.error("CipherUtils", "BadPaddingException", e);
            return null;
        }

        return encrypted;
    }

    @Nullable
    public static CipherResult encrypt(@NonNull byte[] data, @NonNull byte[] iv, boolean local) {
        CipherResult encryptResult = encryptRaw(data, iv, local);

        if (encryptResult == null) {
            return null;
        }

        // NO_WRAP keeps the text on one line. For example, a 20-byte input pads to 32 ciphertext
        // bytes, which encode to 44 characters.
        byte[] base64Encoded = Base64.encode(encryptResult.getData(), Base64.NO_WRAP);

        return new CipherResult(base64Encoded, encryptResult.getIv());
    }

    @Nullable
    private static CipherResult encryptRaw(@NonNull byte[] raw, @NonNull byte[] iv, boolean local) {
        IvParameterSpec iv2 = new IvParameterSpec(iv);

        AppConstants.ApiServer apiServer = ButaimeguriApplication.getApiServer();
        String strKey;
        if (local) {
            strKey = apiServer.getSendKey();
        } else {
            strKey = apiServer.getReceiveKey();
        }

        // Base64デコードした共通鍵を設定
        byte[] byteKey = Base64.decode(strKey, Base64.NO_WRAP);

        SecretKeySpec key = new SecretKeySpec(byteKey, "AES");
        Cipher cipher;
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        } catch (NoSuchAlgorithmException e) {
            Logger.error("CipherUtils", "NoSuchAlgorithmException", e);
            return null;
        } catch (NoSuchPaddingException e) {
            Logger.error("CipherUtils", "NoSuchPaddingException", e);
            return null;
        }

        try {
            cipher.init(Cipher.ENCRYPT_MODE, key, iv2);
        } catch (InvalidKeyException e) {
            Logger.error("CipherUtils", "InvalidKeyException", e);
            return null;
        } catch (InvalidAlgorithmParameterException e) {
            Logger.error("CipherUtils", "InvalidAlgorithmParameterException", e);
            return null;
        }

        byte[] encrypted;

        try {
            // PKCS5 always adds 1 to 16 bytes of padding, so an input of exactly 16 bytes gives 32
            // bytes of ciphertext.
            encrypted = cipher.doFinal(raw);
        } catch (IllegalBlockSizeException e) {
            Logger.error("CipherUtils", "IllegalBlockSizeException", e);
            return null;
        } catch (BadPaddingException e) {
            Logger.error("CipherUtils", "BadPaddingException", e);
            return null;
        }

        // cipher.getIV returns the IV the cipher was initialised with, which is the one passed in,
        // so it can be stored next to the ciphertext for later decryption.
        return new CipherResult(encrypted, cipher.getIV());
    }

    @NonNull
    public static byte[] randomIv() {
        final SecureRandom random = new SecureRandom();
        // Sixteen bytes matches the AES block size, which CBC needs as the IV length.
        final byte[] iv = new byte[16];
        random.nextBytes(iv);
        return iv;
    }

    /**
     * Pairs ciphertext with its IV. The getters return clones, so changing a returned array never
     * changes the stored one; the constructor keeps the arrays it is given without copying them.
     */
    public static class CipherResult {
        private byte[] data;
        private byte[] iv;

        CipherResult(byte[] data, byte[] iv) {
            this.data = data;
            this.iv = iv;
        }

        public byte[] getData() {
            if (data == null) return null;
            return data.clone();
        }

        public byte[] getIv() {
            if (iv == null) return null;
            return iv.clone();
        }
    }
}
