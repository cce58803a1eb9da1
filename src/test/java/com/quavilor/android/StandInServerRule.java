package com.quavilor.android;

import com.quavilor.android.other.AppConfig;
import com.quavilor.android.other.helpers.LoginHelper;
import com.quavilor.android.retrofit.QuavilorApi;
import com.quavilor.android.retrofit.QuavilorClient;
import com.quavilor.android.retrofit.classes.AuthenticationResponse;
import com.quavilor.android.server.StandInServer;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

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
        // Calls still in flight fail now: let them end in this test, not in the next one's app.
        for (long end = System.currentTimeMillis() + 10000; callsInFlight() && System.currentTimeMillis() < end; ) {
            LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(20));
        }
    }

    /** OkHttp names the thread of an enqueued call after its address while the call runs. */
    public static boolean callsInFlight() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("OkHttp http")) return true;
        }
        return false;
    }

    /** Logs in over the app's client and stores the session as LoginActivity does. */
    public void login(String email, String password) throws IOException {
        // execute() runs the call on the test thread, so the session is stored before login
        // returns.
        AuthenticationResponse response = QuavilorApi.createService(QuavilorClient.class)
                .login(email, password, AppConfig.apiKeys).execute().body();
        LoginHelper.onLogin(response, false);
    }
}
