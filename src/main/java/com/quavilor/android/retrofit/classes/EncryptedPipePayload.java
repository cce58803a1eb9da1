/*
 * Gson model holding two strings, a read nonce and a payload. Both have setters, so the object can
 * be filled in code and serialized as well as read from JSON.
 */
package com.quavilor.android.retrofit.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EncryptedPipePayload {
    @Expose @SerializedName("read_nonce")
    private String readNonce;
    @Expose @SerializedName("payload")
    private String payload;

    public String getPayload() {
        return payload;
    }

    /**
     * The value is stored exactly as given, with no change on the way in.
     */
    public void setPayload(String encryptedPayload) {
        this.payload = encryptedPayload;
    }

    public String getReadNonce() {
        return readNonce;
    }

    public void setReadNonce(String readNonce) {
        this.readNonce = readNonce;
    }
}
