package com.quavilor.android;

import com.quavilor.android.other.AppConfig;
import com.quavilor.android.other.helpers.LoginHelper;
import com.quavilor.android.retrofit.QuavilorApi;
import com.quavilor.android.retrofit.QuavilorClient;
import com.quavilor.android.retrofit.classes.AuthenticationResponse;
import com.quavilor.android.server.StandInServer;

import org.junit.rules.ExternalResource;

import java.io.IOException;

/**
 * Test support: the stand-in server on loopback with the app's settings pointed at it, and a
 * login that leaves the session as the login screen does.
 */
public class StandInServerRule extends ExternalResource {
    public final StandInServer server = new StandInServer();

    @Override
    protected void before() throws Throwable {
        server.start();
        AppConfig.apiBaseUrl = server.url();
        AppConfig.pushHost = server.pushHost();
        AppConfig.pushPort = server.pushPort();
        AppConfig.pushEncrypted = false;
        // Robolectric keeps statics between tests: the last test's client knows the last server.
        QuavilorApplication.clearClient();
    }

    @Override
    protected void after() {
        try {
            server.shutdown();
        } catch (IOException ignored) {
        }
    }

    /** Logs in over the app's client and stores the session as LoginActivity does. */
    public void login(String email, String password) throws IOException {
        AuthenticationResponse response = QuavilorApi.createService(QuavilorClient.class)
                .login(email, password, AppConfig.apiKeys).execute().body();
        LoginHelper.onLogin(response, false);
    }
}
