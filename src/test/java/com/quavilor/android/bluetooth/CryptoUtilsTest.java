/*
 * Checks the lock protocol's packet layer. computeCrc is tested against fixed CRC values, and
 * CommandPacket is built from a command and payload, turned into bytes, and parsed again by its
 * byte constructor. The parser must throw ProtocolException for a broken checksum, length or
 * command. An encrypted lock command is then parsed and decrypted with the same access key, so
 * encryption and packet framing are tested together.
 */
package com.quavilor.android.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.quavilor.android.model.types.LockState;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J11: the packet checksum the lock verifies is CRC-16/ARC; packets and the lock command. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CryptoUtilsTest {

    @Test
    public void crcIsCrc16Arc() {
        // "123456789" is the usual check input for CRC catalogues, and CRC-16/ARC gives 0xBB3D for
        // it, so any other polynomial, bit reflection or start value fails this line.
        assertEquals((short) 0xBB3D, CryptoUtils.computeCrc("123456789".getBytes(StandardCharsets.US_ASCII)));
        // keep-alive 0x60 with nonce 12 34 and no payload ends in C5 A8
        assertEquals((short) 0xC5A8, CryptoUtils.computeCrc(new byte[]{0x60, 0x12, 0x34, 0x00}));
    }

    @Test
    public void packetWithWrongLengthBadCrcOrUnknownCommandIsRejected() throws Exception {
        byte[] ok = new CommandPacket((byte) 0x51, new byte[]{0x12, 0x34}).toBytes();
        assertEquals(0x51, new CommandPacket(ok).command);
        byte[] badCrc = ok.clone();
        // Flipping the low bit of index 5 changes a byte after the command, nonce and length
        // bytes, so the CRC check must fail on it.
        badCrc[5] ^= 1;
        byte[] badLength = ok.clone();
        badLength[3] = 16; // 0x51 carries no payload
        byte[] unknownCommand = ok.clone();
        unknownCommand[0] = 0x7F; // not a command of the protocol
        // Arrays.copyOf(ok, 7) gives a packet whose size no longer agrees with its length byte.
        for (byte[] bad : new byte[][]{badCrc, badLength, Arrays.copyOf(ok, 7), unknownCommand}) {
            try {
                new CommandPacket(bad);
                // The AssertionError thrown by fail is not a ProtocolException, so it gets past
                // the empty catch and fails the test when a bad packet is accepted.
                fail("accepted " + Arrays.toString(bad));
            } catch (ProtocolException expected) {
            }
        }
    }

    @Test
    public void lockCommandDecryptsWithTheAccessKey() throws Exception {
        CommandPacket command = new CommandPacket((byte) 0x1C, new byte[]{0x01, 0x02});
        // The plain two-byte payload is replaced by a block made from the access key and the
        // wanted state, and the receiver must be able to decrypt that block.
        command.setEncryptedPayload("Access-Key-0123456789", LockState.LOCK);
        CommandPacket received = new CommandPacket(command.toBytes());

        byte[] plain = CryptoUtils.decryptAes("Access-Key-0123456789", received.payload);
        // With LockState.LOCK the decrypted block must hold 1 at index 5.
        assertEquals(1, plain[5]);
        // The block ends with its own checksum: bytes 14 and 15 must equal the CRC of bytes 0 to
        // 13, high byte first, so the block is 16 bytes long.
        short crc = CryptoUtils.computeCrc(Arrays.copyOf(plain, 14));
        assertArrayEquals(new byte[]{(byte) (crc >> 8), (byte) crc}, Arrays.copyOfRange(plain, 14, 16));
    }
}
