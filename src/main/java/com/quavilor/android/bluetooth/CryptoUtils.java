/*
 * Byte helpers for the lock protocol: array concatenation, random bytes, AES-128 in CBC mode
 * without padding, and a byte-wise CRC-16 starting from zero. CommandPacket uses the CRC for its
 * frame checks and encryptAes for encrypted payloads.
 */
package com.quavilor.android.bluetooth;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Returns a new array holding A's bytes followed by B's; neither may be null.
     */
    public static byte[] concat(byte[] A, byte[] B) {
        int aLen = A.length;
        int bLen = B.length;
        byte[] C= new byte[aLen+bLen];
        System.arraycopy(A, 0, C, 0, aLen);
        System.arraycopy(B, 0, C, aLen, bLen);
        return C;
    }

    /**
     * nextInt(256) yields 0 to 255, which the cast maps onto the full byte range -128 to 127.
     */
    static public byte randomByte() {
        return (byte) (RANDOM.nextInt(256));
    }

    /**
     * With no padding, input length must be a multiple of 16; otherwise, or on any other cipher
     * failure, the stack trace is printed and null is returned.
     */
    static public byte[] encryptAes(String accessKey, byte[] input) {
        try {
            // The key is the ASCII bytes of accessKey cut or zero-padded to 16, so only its first
            // 16 characters count.
            Key key = new SecretKeySpec(Arrays.copyOf(accessKey.getBytes("US-ASCII"), 16), "AES");
            byte[] zeroIV = new byte[16];
            AlgorithmParameterSpec paramSpec = new IvParameterSpec(zeroIV);
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
            Log.w("encryptAES", "Encrypting...");
            return cipher.doFinal(input);
        } catch (NoSuchPaddingException | UnsupportedEncodingException | InvalidAlgorithmParameterException | InvalidKeyException | BadPaddingException | NoSuchAlgorithmException | IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return null;
    }

    static public byte[] decryptAes(String accessKey, byte[] input) {
        byte[] result = null;
        try {
            Key key = new SecretKeySpec(Arrays.copyOf(accessKey.getBytes("US-ASCII"), 16), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            // Same key derivation and all-zero IV as encryptAes, so it reverses encryptAes for the
            // same accessKey.
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(new byte[16]));
            Log.w("decryptAES", "Decrypting...");
            result = cipher.doFinal(input);
        } catch (NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException | NoSuchAlgorithmException | UnsupportedEncodingException | InvalidKeyException | InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        return result;
    }

    // One byte of CRC-16 (reflected polynomial 0xA001)
    static public short crcStep(short crc, byte data) {
        crc = (short) (crc ^ (data & 0xff));
        // Each of the 8 rounds shifts right, XORing in 0xA001 when the bit shifted out was 1;
        // masking with 0xffff keeps sign bits out of the unsigned shift.
        for (int i = 0; i < 8; i++) {
            if ((crc & 1) == 1) {
                crc = (short) (((crc & 0xffff) >>> 1) ^ 0xa001);
            } else {
                crc = (short) ((crc & 0xffff) >>> 1);
            }
        }
        return crc;
    }

    static public short computeCrc(byte[] data) {
        // data must hold at least one byte, since data[0] is read unconditionally.
        short crc = crcStep((short) 0, data[0]);
        for (int i = 1; i < data.length; i++) {
            crc = crcStep(crc, data[i]);
        }
        return crc;
    }
}
