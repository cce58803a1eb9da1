/*
 * Converts bytes to hex text and back; encodeNonce is the same encoding under another name.
 */
package com.quavilor.android.other.helpers;

/**
 * Text form of the bytes exchanged with the server for the lock: command nonces (log_entry_id,
 * proof), the lock's write nonce and the encrypted pipe's payloads. Lower-case hex, two digits a
 * byte, so a nonce sent out comes back through decode as the same bytes. null stays null.
 */
public class ByteEncoder {

    public static String encode(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking after the shift undoes sign extension: byte 0xAF (-81) gives the digits a
            // and f, so "af".
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    public static byte[] decode(String text) {
        if (text == null) {
            return null;
        }
        // Two characters make one byte, so an odd trailing character is not read; a non-hex pair
        // makes parseInt throw.
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // The cast wraps values above 127; e.g. "af" parses as 175 and is stored as -81.
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * The lock's write nonce, in the same text form.
     */
    public static String encodeNonce(byte[] nonce) {
        return encode(nonce);
    }
}
