/*
 * Checked exception CommandPacket throws for malformed frames or payloads.
 */
package com.quavilor.android.bluetooth;

public class ProtocolException extends Exception {
    public ProtocolException(String message) {
        super(message);
    }
}
