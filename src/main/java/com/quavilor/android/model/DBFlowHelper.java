/*
 * Sets up DBFlow so the encrypted database opens through a SQLCipher helper, then wipes the old
 * unencrypted database and logs the user out. FlowManager.init has to run first, because the
 * getDatabase lookup on the old store only works on a configured FlowManager.
 */
package com.quavilor.android.model;

import android.content.Context;

import com.quavilor.android.other.SessionManager;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.config.DatabaseConfig;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.structure.database.DatabaseHelperListener;
import com.raizlabs.android.dbflow.structure.database.OpenHelper;

public class DBFlowHelper {

    public static void initDBFlow(Context context) {
        // The factory below binds QuavilorEncryptedDatabase to SQLCipherHelperImpl, so every
        // helper for that database uses its cipher secret.
        FlowManager.init(new FlowConfig.Builder(context)
                        .addDatabaseConfig(new DatabaseConfig.Builder(QuavilorEncryptedDatabase.class).openHelper(new DatabaseConfig.OpenHelperCreator() {
                            @Override
                            public OpenHelper createHelper(DatabaseDefinition databaseDefinition, DatabaseHelperListener helperListener) {
                                return new SQLCipherHelperImpl(databaseDefinition, helperListener);
                            }
                        }).build())
                        .build()
        );

        // Handle the old unencrypted database, then end the session
        try {
            // If reset throws, the logout on the next line is skipped as well, because both sit in
            // the same try block. Both steps run on every call to initDBFlow, not only the first.
            FlowManager.getDatabase(QuavilorDatabase.NAME).reset(context);
            SessionManager.logout(context);
        } catch (Exception e) {
            // Errors are ignored
        }
    }

}
