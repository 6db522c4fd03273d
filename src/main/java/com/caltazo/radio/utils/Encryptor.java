/*
 * Encrypts and decrypts strings with AES in CBC mode, under a Base64-encoded key returned by
 * native code from the native-lib library loaded at class init. Encrypted output is a random
 * 16-character IV followed by the Base64 ciphertext, and decryptAES128 splits its input the same
 * way. Both methods return null on any exception.
 */
package com.caltazo.radio.utils;

import android.util.Base64;

import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Encryptor {

    private static final String UTF_8 = "UTF-8";
    private static final String AES = "AES";

    static {
        System.loadLibrary("native-lib");
    }

    public static native String getKey();

    public static String encryptAES128(String input) {

        try {
            SecretKeySpec skeySpec = new SecretKeySpec(Base64.decode(getKey(), Base64.DEFAULT), AES);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // A 16-character alphanumeric IV yields the 16 bytes CBC needs wherever each letter or
            // digit encodes to one byte.
            String iv = randomString(16);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv.getBytes()));
            byte[] encrypted = cipher.doFinal(input.getBytes());
            return iv + new String(Base64.encode(encrypted, Base64.DEFAULT), UTF_8);
        } catch (Exception e) {
            return null;
        }

    }

    public static String decryptAES128(String input) {
        if (input != null && input.length() != 0) {
            try {
                SecretKeySpec skeySpec = new SecretKeySpec(Base64.decode(getKey(), Base64.DEFAULT), AES);
                Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
                // Input shorter than 16 characters throws here and yields null.
                String iv = input.substring(0, 16);
                byte[] encrypted = Base64.decode(input.substring(16, input.length()), Base64.DEFAULT);
                cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv.getBytes()));
                byte[] original = cipher.doFinal(encrypted);
                String originalString = new String(original).trim();
                return originalString;
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /*
     * Random alphanumeric string of the given length
     * */
    public static String randomString(int len) {
        // Each character is drawn with SecureRandom from these 62 letters and digits.
        final String AB = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        Random rnd;
        rnd = new SecureRandom();
        StringBuilder sb = new StringBuilder(len);
        for(int i = 0; i < len; i++)
            sb.append( AB.charAt( rnd.nextInt(AB.length()) ) );
        return sb.toString();
    }

}
