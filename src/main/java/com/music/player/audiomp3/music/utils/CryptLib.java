/*
 * Encrypts and decrypts strings with AES in CBC mode under a key hashed from a string. Each
 * encryption draws a fresh IV and stores it in front of the cipher text, and decryption reads it
 * back from there. One Cipher object is shared by both methods and re-initialised on every call.
 */
package com.music.player.audiomp3.music.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with a random 16-byte IV. The key is the SHA-256 of the key string, and
 * the text form is Base64 (NO_WRAP) of the IV followed by the cipher text.
 */
public class CryptLib {

    private static final int IV_LENGTH = 16;

    /**
     * Shared by both methods; each call's init resets it for that call.
     */
    private final Cipher cipher;
    private final SecureRandom random = new SecureRandom();

    public CryptLib() throws GeneralSecurityException {
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    }

    /**
     * The output length follows from the padding and the IV. For example, "hello" is 5 UTF-8 bytes
     * and pads to one 16-byte block. With the 16-byte IV that makes 32 bytes, which Base64 writes
     * as 44 characters.
     */
    public String encryptPlainTextWithRandomIV(String plainText, String key) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(iv);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, out, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public String decryptCipherTextWithRandomIV(String cipherText, String key) throws GeneralSecurityException {
        // The first 16 decoded bytes are the IV and the rest is the cipher text. A wrong key
        // usually fails the padding check and throws a GeneralSecurityException.
        byte[] in = Base64.decode(cipherText, Base64.NO_WRAP);
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(Arrays.copyOf(in, IV_LENGTH)));
        byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
        return new String(plain, StandardCharsets.UTF_8);
    }

    private static SecretKeySpec secretKey(String key) throws GeneralSecurityException {
        // SHA-256 always gives 32 bytes, so any key string, of any length, yields an AES-256 key.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(hash, "AES");
    }
}
