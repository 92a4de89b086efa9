/*
 * Encrypts and decrypts UTF-8 strings with AES in CBC mode. Each encryption uses a random IV
 * stored ahead of the ciphertext in one Base64 string, and Decrypt reads the first 16 bytes back
 * as the IV. Both methods print the exception and return null on any failure, and cipher() builds
 * the Cipher for either direction.
 */
package com.green.mainlibrary.info;

import android.util.Base64;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128-CBC 加解密本地字符串：密文为 Base64(IV + 密文)，key 为 16 字节字符串
 */
public class AESEncrypUtil {

    public static String Encrypt(String plain, String key) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            // "hello" is 5 bytes and pads to 16, so the output is 32 bytes, or 44 Base64
            // characters.
            byte[] enc = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.getBytes("UTF-8"));
            // copyOf returns the IV extended with zeroes to the full length, and the ciphertext is
            // then copied over those zeroes.
            byte[] out = Arrays.copyOf(iv, iv.length + enc.length);
            System.arraycopy(enc, 0, out, iv.length, enc.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            // A null plain text or a bad key also ends here, so callers must check for null.
            return null;
        }
    }

    /** 解密失败（密文损坏或 key 不对）时返回 null */
    public static String Decrypt(String text, String key) {
        try {
            byte[] raw = Base64.decode(text, Base64.NO_WRAP);
            // Input shorter than 16 bytes after decoding throws and returns null rather than being
            // read as a bare IV.
            byte[] dec = cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(raw, 16)).doFinal(raw, 16, raw.length - 16);
            return new String(dec, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key's UTF-8 byte length selects the AES size (16, 24 or 32 bytes); any other length
        // throws.
        cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
