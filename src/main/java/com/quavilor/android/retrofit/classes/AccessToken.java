/*
 * Holds a token and its type, and joins them into one authorization header value.
 */
package com.quavilor.android.retrofit.classes;

public class AccessToken {

    public static final String TOKEN_TYPE_OAUTH = "OAuth";

    private String mAccessToken;
    private String mTokenType;

    public AccessToken(String accessToken, String tokenType) {
        mAccessToken = accessToken;
        mTokenType = tokenType;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getTokenType() {
        return mTokenType;
    }

    /**
     * The type comes first, then one space, then the token: type "OAuth" and token "abc" give
     * "OAuth abc". A null field shows up as the text "null".
     */
    public String getHeaderValue() {
        return mTokenType + " " + mAccessToken;
    }
}
