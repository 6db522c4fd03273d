/*
 * Encrypts a short request string and checks that it round-trips through decryption.
 */
package com.caltazo.radio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncryptorTest {

    @Test
    public void requestEncryptedWithNativeKeyDecryptsBack() {
        String request = "1,12345";
        String token = Encryptor.encryptAES128(request);
        // Only the text after the first 16 characters of the token is compared with the request.
        assertNotEquals(request, token.substring(16));
        assertEquals(request, Encryptor.decryptAES128(token));
    }
}
