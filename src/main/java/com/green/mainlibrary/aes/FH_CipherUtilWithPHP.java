/*
 * Encrypts bytes with AES-128 in CBC mode with PKCS5 padding under the fixed key, returning Base64
 * of a fresh random IV followed by the ciphertext, so equal inputs give different outputs.
 */
package com.green.mainlibrary.aes;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 与 PHP openssl_encrypt(AES-128-CBC) 互通的加密：随机 16 字节 IV 放在密文前，整体 Base64。
 * 服务端 openssl_decrypt(substr($raw, 16), 'AES-128-CBC', KEY, OPENSSL_RAW_DATA, substr($raw, 0, 16)) 解密。
 */
public class FH_CipherUtilWithPHP {
    public static final String KEY = "FH_APIDATA_KEY16";
    public static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public String encrypt(byte[] data) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The key string's UTF-8 bytes are the AES key and must be exactly 16 bytes for
            // AES-128.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"), new IvParameterSpec(iv));
            byte[] enc = cipher.doFinal(data);
            // Layout is IV then ciphertext: a 20-byte input pads to 32 bytes, giving 48 bytes in
            // all and 64 Base64 characters.
            byte[] out = new byte[iv.length + enc.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(enc, 0, out, iv.length, enc.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any crypto failure becomes an unchecked exception instead of a null return.
            throw new IllegalStateException(e);
        }
    }
}
