package com.quavilor.android.bluetooth;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** J11: the packet checksum the lock verifies is CRC-16/ARC. */
public class CryptoUtilsTest {

    @Test
    public void crcIsCrc16Arc() {
        assertEquals((short) 0xBB3D, CryptoUtils.computeCrc("123456789".getBytes(StandardCharsets.US_ASCII)));
        // keep-alive 0x60 with nonce 12 34 and no payload ends in C5 A8
        assertEquals((short) 0xC5A8, CryptoUtils.computeCrc(new byte[]{0x60, 0x12, 0x34, 0x00}));
    }
}
