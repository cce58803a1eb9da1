/*
 * Gson model of a reply that carries an access token, a user and a list of locks, on top of the
 * status and message read by BaseResponse.
 */
package com.quavilor.android.retrofit.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quavilor.android.model.entities.Lock;
import com.quavilor.android.model.entities.User;

import java.util.List;

public class AuthenticationResponse extends BaseResponse {

    @Expose @SerializedName("access_token")
    private String token;
    @Expose private User user;
    @Expose private List<Lock> locks;

    public String getToken() {
        return token;
    }

    public User getUser() {
        return user;
    }

    public List<Lock> getLocks() {
        return locks;
    }

    /**
     * Builds a new AccessToken on every call, always with the "OAuth" type. A missing token yields
     * a header value that ends in "null".
     */
    public AccessToken getAccessToken() {
        return new AccessToken(token, AccessToken.TOKEN_TYPE_OAUTH);
    }
}
