/*
 * Checks AESUtil's Base64-wrapped encryption: a round trip gives the plain bytes back, and empty
 * data, a 15-byte key or an 8-byte IV make it throw InvalidParameterException.
 */
package com.talveto.component.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidParameterException;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AESUtilTest {
    private static final String MODE = "AES/CBC/PKCS5Padding";
    /**
     * Key and IV are 16 ASCII characters, so 16 bytes each, which the 15-byte key and 8-byte IV
     * below cut short.
     */
    private static final byte[] KEY = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "fedcba9876543210".getBytes(StandardCharsets.UTF_8);

    @Test
    public void roundTripGivesThePlainBytesBack() throws Exception {
        byte[] plain = "save game 42".getBytes(StandardCharsets.UTF_8);
        byte[] encoded = AESUtil.encryptAndBase64Encode(plain, KEY, IV, MODE);
        assertFalse(Arrays.equals(plain, encoded));
        assertArrayEquals(plain, AESUtil.decryptBase64EncodeData(encoded, KEY, IV, MODE));
        assertArrayEquals(encoded, AESUtil.inputStreamToByte(new ByteArrayInputStream(encoded)));
    }

    @Test
    public void badArgumentsThrow() throws Exception {
        // A valid one-byte ciphertext, so the last two cases fail on the key or IV rather than on
        // the data.
        byte[] encoded = AESUtil.encryptAndBase64Encode(new byte[] {1}, KEY, IV, MODE);
        byte[] shortKey = Arrays.copyOf(KEY, 15);
        assertThrows(() -> AESUtil.encryptAndBase64Encode(new byte[0], KEY, IV, MODE));
        assertThrows(() -> AESUtil.decryptBase64EncodeData(new byte[0], KEY, IV, MODE));
        assertThrows(() -> AESUtil.decryptBase64EncodeData(encoded, shortKey, IV, MODE));
        assertThrows(() -> AESUtil.decryptBase64EncodeData(encoded, KEY, Arrays.copyOf(IV, 8), MODE));
    }

    private interface Call {
        void run() throws Exception;
    }

    /**
     * Only InvalidParameterException passes; a call that returns reaches fail, whose
     * AssertionError is not caught, and any other exception escapes and fails the test.
     */
    private static void assertThrows(Call call) throws Exception {
        try {
            call.run();
            fail("no InvalidParameterException");
        } catch (InvalidParameterException expected) {
        }
    }
}
