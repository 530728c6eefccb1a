/*
 * Checks that AES.encode and AES.decode reverse each other with the same key and IV, and that a
 * different key fails.
 */
package com.eldenia.c2pVenezolano.Security;

import static org.junit.Assert.assertEquals;

import org.apache.commons.codec.binary.Base64;
import org.junit.Test;

public class AESTest {
    private static final String KEY = "0123456789abcdef", IV = "fedcba9876543210";

    @Test
    public void roundTripThroughBase64() {
        // encode returns raw bytes, and decode takes Base64 text, so the test encodes them to
        // Base64 in between.
        String b64 = new String(Base64.encodeBase64(AES.encode(KEY, IV, "{\"R\":\"0\"}".getBytes())));
        assertEquals("{\"R\":\"0\"}", new String(AES.decode(KEY, IV, b64)));
    }

    @Test(expected = RuntimeException.class)
    public void wrongKeyFails() {
        String b64 = new String(Base64.encodeBase64(AES.encode(KEY, IV, "0104".getBytes())));
        // Only the key changes here; decoding must throw instead of returning bytes.
        AES.decode("abcdef0123456789", IV, b64);
    }
}
