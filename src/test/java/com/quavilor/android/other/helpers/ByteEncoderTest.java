/*
 * Checks that ByteEncoder writes bytes as lower-case hex, two digits each, and that decode gives
 * the same bytes back.
 */
package com.quavilor.android.other.helpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** J11/J17: a command nonce sent as log_entry_id comes back through decode as the same bytes. */
public class ByteEncoderTest {

    @Test
    public void nonceRoundTripsAsHex() {
        byte[] nonce = {(byte) 0xA1, 0x07};
        // 0x07 keeps its leading zero, so two bytes always make four characters.
        assertEquals("a107", ByteEncoder.encode(nonce));
        assertArrayEquals(nonce, ByteEncoder.decode(ByteEncoder.encode(nonce)));
    }
}
