/*
 * Encrypts project password values with AES-GCM under a key derived from a fixed seed. encrypt()
 * draws a random 12-byte IV, seals the input, and returns Base64 text of the IV followed by the
 * cipher text and tag. decrypt() reverses these steps and reports any input it cannot open as an
 * IllegalArgumentException.
 */
package com.fensabex.core.lib.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the password values of project files with AES-GCM. The result is Base64 text of the
 * random IV followed by the cipher text, so it can be stored as a UTF-8 string.
 */
public enum Crypto {
    ;
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static final String KEY_SEED = "com.fensabex.core.project.password";

    /**
     * Hashes the seed with SHA-256 and keeps the first 16 of the 32 digest bytes, which gives an
     * AES-128 key that is the same on every call.
     */
    private static SecretKeySpec key() throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(KEY_SEED.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, 0, 16, "AES");
    }

    public static byte[] encrypt(byte[] _plain) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        // A fresh IV for each call means that the same password encrypts to different text each
        // time.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, iv));
        byte[] sealed = cipher.doFinal(_plain);
        // Layout is IV, then cipher text with the 16-byte tag. For example, a 5-byte input gives
        // 12 + 5 + 16 = 33 bytes, which Base64 turns into 44 characters.
        byte[] out = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
        System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
        return Base64.getEncoder().encode(out);
    }

    /**
     * Throws IllegalArgumentException when the input is no value that encrypt() made.
     */
    public static byte[] decrypt(byte[] _encrypted) throws GeneralSecurityException {
        byte[] in = Base64.getDecoder().decode(_encrypted);
        // Anything shorter than 12 + 128 / 8 = 28 bytes cannot hold both an IV and a tag; Base64
        // input that is malformed already fails in decode() with IllegalArgumentException.
        if (in.length < IV_LENGTH + TAG_BITS / 8) {
            throw new IllegalArgumentException("value is not encrypted");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The IV is read from the first 12 bytes of the decoded input.
        cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
        try {
            return cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
        } catch (AEADBadTagException e) {
            throw new IllegalArgumentException("value is not encrypted", e);
        }
    }
}
