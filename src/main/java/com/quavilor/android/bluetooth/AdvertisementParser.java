/*
 * Walks a Bluetooth LE scan record as a series of length-prefixed structures, each holding a
 * length byte, a type byte and a payload, and pulls one value out of the first structure of a
 * chosen type. parseLongHex and parseMacAddress turn a payload into text, skipping 0xff bytes.
 * parseStatus compares a payload against two fixed 16-byte arrays. All three stop at a zero length
 * or a zero type, and return an empty string or -1 when nothing matches.
 */
package com.quavilor.android.bluetooth;

import java.util.Arrays;

public class AdvertisementParser {
    public final static byte[] firstServiceUuid = new byte[]{(byte) -121, (byte) 30, (byte) 116, (byte) -103, (byte) 89, (byte) -65, (byte) -17, (byte) -90, (byte) -51, (byte) 12, (byte) 78, (byte) -47, (byte) -10, (byte) 119, (byte) 91, (byte) -85};
    public final static byte[] secondServiceUuid = new byte[]{(byte) -60, (byte) 25, (byte) -121, (byte) -19, (byte) -24, (byte) 90, (byte) -7, (byte) -50, (byte) -78, (byte) 109, (byte) 82, (byte) 63, (byte) 56, (byte) 110, (byte) -59, (byte) -44};

    public static String parseLongHex(byte[] scanRecord) {
        String serial = "";
        int idx = 0;

        while (idx < scanRecord.length) {
            int dataLen = scanRecord[idx];
            // Check for "empty" data packet, indicating end of data
            if (dataLen == 0) {
                break;
            }

            // The length counts the type byte plus the payload, so the payload spans rangeFrom + 1
            // up to rangeFrom + dataLen, exclusive.
            int rangeFrom = idx + 1;
            int type = scanRecord[rangeFrom];
            if (type == 0) {
                break;
            }
            // Advanced before the type check, so a structure of any other type is skipped whole.
            idx = rangeFrom + dataLen;

            // Found the data we need
            if (type == 0x09) {
                // For the record {3, 0x09, 'A', 'B'}: dataLen is 3, rangeFrom is 1, the payload is
                // bytes 2 to 3, and the result is the fixed prefix followed by "AB".
                byte[] bytes = Arrays.copyOfRange(scanRecord, rangeFrom + 1, rangeFrom + dataLen);
                for (byte b : bytes) {
                    if (b != (byte) 0xff) {
                        serial += (char) b;
                    }
                }
                return "20000c2a" + serial;
            }
        }

        return "";
    }

    public static String parseMacAddress(byte[] scanRecord) {
        String text = "";
        int idx = 0;

        while (idx < scanRecord.length) {
            int dataLen = scanRecord[idx];
            // Check for "empty" data packet, indicating end of data
            if (dataLen == 0) {
                break;
            }

            int rangeFrom = idx + 1;
            int type = scanRecord[rangeFrom];
            if (type == 0) {
                break;
            }
            idx = rangeFrom + dataLen;

            if (type == (byte) 0xFF) {
                byte[] bytes = Arrays.copyOfRange(scanRecord, rangeFrom + 1, rangeFrom + dataLen);
                for (byte b : bytes) {
                    if (b != (byte) 0xff) {
                        text += (char) b;
                    }
                }
                return text;
            }
        }

        return "";
    }

    public static int parseStatus(byte[] scanRecord) {
        int idx = 0;

        while (idx < scanRecord.length) {
            int dataLen = scanRecord[idx];
            // Check for "empty" data packet, indicating end of data
            if (dataLen == 0) {
                break;
            }

            int rangeFrom = idx + 1;
            int type = scanRecord[rangeFrom];
            if (type == 0) {
                break;
            }
            idx = rangeFrom + dataLen;

            if (type == 0x07) {
                byte[] bytes = Arrays.copyOfRange(scanRecord, rangeFrom + 1, rangeFrom + dataLen);
                // Only an exact 16-byte match counts. The first type-7 structure decides the
                // result, and a payload that matches neither array returns -1 without looking
                // further.
                if (Arrays.equals(bytes, firstServiceUuid)) {
                    return 1;
                } if (Arrays.equals(bytes, secondServiceUuid)) {
                    return 2;
                } else return -1;
            }
        }
        return -1;
    }
}
