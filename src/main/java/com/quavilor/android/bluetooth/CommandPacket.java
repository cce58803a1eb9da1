/*
 * Builds and parses the lock's command frames: command byte, two nonce bytes, payload length byte,
 * payload, then a CRC-16 of all preceding bytes, high byte first. Payload lengths come from the
 * payloadLengths table, never from the caller. Outgoing packets are built by the first
 * constructor, completed by setPayload or setEncryptedPayload, then serialized by toBytes; the
 * byte-array constructor parses and verifies a received frame.
 */
package com.quavilor.android.bluetooth;

import com.quavilor.android.model.types.LockState;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;

public class CommandPacket {
    /**
     * Expected payload length per command byte, filled once in the static block; a command not
     * listed here can be neither built nor parsed.
     */
    static public HashMap<Byte, Integer> payloadLengths;

    private static final SecureRandom RANDOM = new SecureRandom();

    private boolean payloadSet;

    public byte command;
    public byte nonce0, nonce1;
    public byte payloadLength;
    public byte[] payload;
    public byte crcHigh, crcLow;

    static {
        payloadLengths = new HashMap<Byte, Integer>();
        payloadLengths.put((byte) 0x50, 20);
        payloadLengths.put((byte) 0x51, 0);
        payloadLengths.put((byte) 0x52, 16);
        payloadLengths.put((byte) 0x53, 0);
        payloadLengths.put((byte) 0x54, 0);
        payloadLengths.put((byte) 0x55, 16);
        payloadLengths.put((byte) 0x60, 0);
        payloadLengths.put((byte) 0x1C, 16);
        payloadLengths.put((byte) 0x05, 0);
        payloadLengths.put((byte) 0x06, 0);
    }

    /**
     * When given, nonces must hold at least two bytes; with null, two fresh random nonce bytes
     * come from CryptoUtils.randomByte.
     */
    public CommandPacket(byte command, byte[] nonces) {
        payloadSet = false;
        this.command = command;
        if (nonces != null) {
            nonce0 = nonces[0];
            nonce1 = nonces[1];
        } else {
            nonce0 = CryptoUtils.randomByte();
            nonce1 = CryptoUtils.randomByte();
        }
        // For a command missing from payloadLengths, get returns null and unboxing it throws
        // NullPointerException.
        payloadLength = payloadLengths.get(command).byteValue();

        // A zero-length command needs no payload, so its CRC covers the four header bytes and
        // toBytes works at once; payload stays null, which toBytes tolerates because its copy loop
        // runs zero times.
        if (payloadLength == (byte) 0x00) {
            payloadSet = true;
            byte[] header = new byte[4];
            header[0] = command;
            header[1] = nonce0;
            header[2] = nonce1;
            header[3] = payloadLength;
            short crc = CryptoUtils.computeCrc(header);
            // The CRC is split high byte first, e.g. 0x1234 gives crcHigh 0x12 and crcLow 0x34;
            // the & 0xff drops the sign extension of the short.
            crcHigh = (byte) ((crc >> 8) & 0xff);
            crcLow = (byte) (crc & 0xff);
        }
    }

    /**
     * Fewer than four bytes throws ArrayIndexOutOfBoundsException before any check runs.
     */
    public CommandPacket(byte[] message) throws ProtocolException, ArrayIndexOutOfBoundsException {
        this.command = message[0];
        this.nonce0 = message[1];
        this.nonce1 = message[2];
        this.payloadLength = message[3];
        // A command missing from the table has no expected length and is rejected the same way
        if (!Integer.valueOf(this.payloadLength).equals(payloadLengths.get(this.command))) {
            throw new ProtocolException("Received message where payload length does not match what was expected.");
        }
        // Frame size is header plus payload plus CRC: a 16-byte payload needs exactly 22 bytes, a
        // zero-length command 6.
        if (4 + this.payloadLength + 2 != message.length) {
            throw new ProtocolException("Message payloadLength and actual message length do not match.");
        }
        this.payload = Arrays.copyOfRange(message, 4, 4 + this.payloadLength);
        this.crcHigh = message[4 + this.payloadLength];
        this.crcLow = message[4 + this.payloadLength + 1];
        byte[] header = new byte[4];
        header[0] = this.command;
        header[1] = this.nonce0;
        header[2] = this.nonce1;
        header[3] = this.payloadLength;
        byte[] crcMessage = CryptoUtils.concat(header, this.payload);

        short crc = CryptoUtils.computeCrc(crcMessage);
        int ourHigh = (crc >> 8) & 0xff;
        int ourLow = crc & 0xff;

        int theirHigh = this.crcHigh & 0xff;
        int theirLow = this.crcLow & 0xff;
        // Both sides are compared as unsigned byte values, so the signs of the short and the bytes
        // cannot cause a false mismatch.
        if (!((ourHigh == theirHigh) && (ourLow == theirLow))) {
            throw new ProtocolException("Message not received correctly, our CRC does not equal CRC in message. \n Our CRC: "+Integer.toHexString(crc)+" Theirs: "+Integer.toHexString(this.crcHigh)+Integer.toHexString(this.crcLow));
        }
        payloadSet = true;
    }

    public void setPayload(byte[] payload) throws ProtocolException{
        // Enforcing the table length means toBytes always copies exactly payloadLength bytes from
        // payload.
        if (payload.length != payloadLength) {
            throw new ProtocolException("Payload "+payload.length+
                "does not match this.payloadLength "+payloadLength);
        }
        this.payload = payload;

        byte[] header = new byte[4];
        header[0] = this.command;
        header[1] = this.nonce0;
        header[2] = this.nonce1;
        header[3] = this.payloadLength;
        byte[] crcMessage = CryptoUtils.concat(header, payload);

        short crc = CryptoUtils.computeCrc(crcMessage);
        this.crcHigh = (byte) ((crc >> 8) & 0xff);
        this.crcLow = (byte) (crc & 0xff);

        this.payloadSet = true;
    }

    public byte[] toBytes() throws ProtocolException {
        if (!this.payloadSet) {
            throw new ProtocolException("Payload hasn't been set!");
        }

        byte[] bytes = new byte[4 + this.payloadLength + 2];
        bytes[0] = this.command;
        bytes[1] = this.nonce0;
        bytes[2] = this.nonce1;
        bytes[3] = this.payloadLength;
        for (int i = 0; i < this.payloadLength; i++) {
            bytes[i+4] = this.payload[i];
        }
        bytes[4 + this.payloadLength] = this.crcHigh;
        bytes[4 + this.payloadLength + 1] = this.crcLow;
        return bytes;
    }

    public void setEncryptedPayload(String key, LockState lockState) throws ProtocolException {
        byte[] bytes = new byte[16];

        // Bytes 0 to 13 get random filler, then byte 5 is overwritten with the lock flag and bytes
        // 14 and 15 get a CRC of bytes 0 to 13, high byte first.
        for (int i = 0; i < bytes.length - 2; i++) {
            bytes[i] = (byte) RANDOM.nextInt(255);
        }

        bytes[5] = (byte) ((lockState.equals(LockState.LOCK)) ? 0x01 : 0x00);

        byte[] textCrc = Arrays.copyOf(bytes, 16 - 2);
        short crc = CryptoUtils.computeCrc(textCrc);

        bytes[14] = (byte) ((crc >> 8) & 0xff);
        bytes[15] = (byte) (crc & 0xff);

        // The 16-byte plaintext is one AES block, so the ciphertext is 16 bytes and setPayload
        // accepts it only for a command whose table length is 16.
        this.setPayload(CryptoUtils.encryptAes(key, bytes));
    }

    public byte[] getNonce() {
        return new byte[] {nonce0, nonce1};
    }
}
