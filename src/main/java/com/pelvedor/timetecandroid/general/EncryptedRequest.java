/*
 * Encrypts a request body with AES in CBC mode and hands the result to a DownloadCallback before
 * the constructor returns, on the calling thread. Any exception is passed to onFailure instead.
 * The output is the random IV followed by the ciphertext, Base64-encoded on one line.
 */
package com.pelvedor.timetecandroid.general;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptedRequest {

    private final DownloadCallback listener;

    public EncryptedRequest(String plainBody, DownloadCallback ctx) {
        this.listener = ctx;
        encryptAndSend(plainBody);
    }

    private void encryptAndSend(String plaintext) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);

            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            SecretKeySpec spec = new SecretKeySpec("REPLACE_WITH_KEY".getBytes("utf-8"), "AES");
            cipher.init(Cipher.ENCRYPT_MODE, spec, new IvParameterSpec(iv));

            // Pad (counted in the UTF-8 bytes that are encrypted)
            while (plaintext.getBytes("utf-8").length % 16 != 0) {
                // NoPadding accepts only whole 16-byte blocks, so a 20-byte body gets 12 NUL
                // characters to reach 32.
                plaintext += '\0';
            }

            byte[] cipherText = cipher.doFinal(plaintext.getBytes("utf-8"));
            byte[] combined = concatBytes(iv, cipherText);

            String encoded = Base64.encodeToString(combined, Base64.NO_WRAP);
            listener.onSuccess(encoded);
        } catch (Exception e) {
            listener.onFailure(e);
        }
    }

    /**
     * Example: a 16-byte IV and 32-byte ciphertext give 48 bytes, with index 20 taking b[4].
     */
    private static byte[] concatBytes(byte[] a, byte[] b) {
        byte[] out = new byte[a.length + b.length];
        for (int i = 0; i < out.length; i++) {
            out[i] = (i < a.length) ? a[i] : b[i - a.length];
        }
        return out;
    }
}
