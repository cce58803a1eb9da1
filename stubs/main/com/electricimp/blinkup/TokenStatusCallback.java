// Stand-in for Electric Imp BlinkUp's TokenStatusCallback: what token-status polling reports.
package com.electricimp.blinkup;

import org.json.JSONObject;

public interface TokenStatusCallback {
    void onSuccess(JSONObject response);

    void onError(String error);

    void onTimeout();
}
