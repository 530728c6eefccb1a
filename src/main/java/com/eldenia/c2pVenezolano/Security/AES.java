package com.eldenia.c2pVenezolano.Security;

import org.apache.commons.codec.binary.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 in CBC mode with PKCS5 padding, the key and IV taken from the bytes of their 16-character
 * strings. encode gives the raw cipher bytes; decode takes the Base64 text. A failure is thrown as
 * a RuntimeException, which the callers catch.
 */
public class AES {

    public static byte[] encode(String key, String iv, byte[] plain) {
        return run(Cipher.ENCRYPT_MODE, key, iv, plain);
    }

    public static byte[] decode(String key, String iv, String base64Text) {
        return run(Cipher.DECRYPT_MODE, key, iv, Base64.decodeBase64(base64Text));
    }

    private static byte[] run(int mode, String key, String iv, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key.getBytes(), "AES"), new IvParameterSpec(iv.getBytes()));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
