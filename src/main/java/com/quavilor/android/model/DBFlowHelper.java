package com.quavilor.android.model;

import android.content.Context;

import com.quavilor.android.other.SessionManager;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.config.a_2;
import com.raizlabs.android.dbflow.config.b_2;
import com.raizlabs.android.dbflow.config.d;
import com.raizlabs.android.dbflow.f.b.e;
import com.raizlabs.android.dbflow.f.b.i;

public class DBFlowHelper {

    public static void initDBFlow(Context context) {
        // The factory below binds QuavilorEncryptedDatabase to SQLCipherHelperImpl, so every
        // helper for that database uses its cipher secret.
        FlowManager.a(new d.a_2(context)
                        .a(new a_2.a_3(QuavilorEncryptedDatabase.class).a(new a_2.b_2() {
                            @Override
                            public i createHelper(b_2 databaseDefinition, e helperListener) {
                                return new SQLCipherHelperImpl(databaseDefinition, helperListener);
                            }
                        }).a())
                        .a()
        );

        // Handle the old unencrypted database, then end the session
        try {
            FlowManager.a(QuavilorDatabase.NAME).a(context);
            // Runs only if the line above completes without throwing. Any failure skips the logout
            // and is silently swallowed.
            SessionManager.logout(context);
        } catch (Exception e) {
            // Errors are ignored
        }
    }

}
