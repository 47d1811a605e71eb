package com.dalvevex.arbstandard;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256/CBC/PKCS5 over UTF-8 text, Base64 out. The key is the SHA-256 of the key text and the IV
 * its MD5, so the same text and key always give the same output (stored passwords compare as
 * text). Plain Java only (no Android classes), so a desktop program can use the same class.
 */
public class ArbAES {

    public String encrypt(String text, String key) throws Exception {
        byte[] data = getCipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(data);
    }

    public String decrypt(String text, String key) throws Exception {
        byte[] data = getCipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(text.trim()));
        return new String(data, StandardCharsets.UTF_8);
    }

    private Cipher getCipher(int mode, String key) throws Exception {
        byte[] keyText = key.getBytes(StandardCharsets.UTF_8);
        SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(keyText), "AES");
        IvParameterSpec iv = new IvParameterSpec(MessageDigest.getInstance("MD5").digest(keyText));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, keySpec, iv);
        return cipher;
    }
}
