/*
 * Opens DBFlow databases through SQLCipher, using the string returned by getCipherSecret as the
 * encryption key.
 */
package com.quavilor.android.model;

import com.raizlabs.dbflow.android.sqlcipher.SQLCipherOpenHelper;
import com.raizlabs.android.dbflow.structure.database.DatabaseHelperListener;

public class SQLCipherHelperImpl extends SQLCipherOpenHelper {

    public SQLCipherHelperImpl(com.raizlabs.android.dbflow.config.DatabaseDefinition databaseDefinition, DatabaseHelperListener helperListener) {
        super(databaseDefinition, helperListener);
    }

    @Override
    protected String getCipherSecret() {
        // Changing this value leaves files already encrypted with the old key unopenable.
        return "CIPHER_SECRET_PLACEHOLDER";
    }

}
