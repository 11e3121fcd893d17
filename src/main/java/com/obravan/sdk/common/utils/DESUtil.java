/*
 * Encrypts text as UTF-8 with DES under a fixed shared key and turns the result into Base64; the
 * other method reverses both steps. Each call builds a new Cipher, so the one shared instance
 * keeps no cipher state between threads.
 */
package com.obravan.sdk.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/** The request protocol's encoding of the "data" field: DES, then Base64. */
public class DESUtil {

    private static final String TAG = "DESUtil";

    /**
     * With no IV, both sides need only the key. The padding accepts any length: 10 bytes of text
     * become 16 bytes of cipher, which is 24 Base64 characters.
     */
    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

    /** The key that the client and the game server share. */
    private static final byte[] KEY = "landlord".getBytes(StandardCharsets.US_ASCII);

    private static final DESUtil INSTANCE = new DESUtil();

    public static DESUtil getInstance() {
        return INSTANCE;
    }

    public String getEncAndBase64String(String text) {
        try {
            byte[] enc = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(enc);
        } catch (GeneralSecurityException e) {
            BaseUtils.E(TAG, e.getMessage());
            // Callers get null, not an exception, when encryption fails.
            return null;
        }
    }

    /** The server's side of getEncAndBase64String. */
    public String getDesAndBase64String(String data) throws GeneralSecurityException {
        byte[] dec = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(data));
        return new String(dec, StandardCharsets.UTF_8);
    }

    private Cipher cipher(int mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // DESKeySpec reads the first 8 bytes of KEY as the DES key.
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY)));
        return cipher;
    }
}
