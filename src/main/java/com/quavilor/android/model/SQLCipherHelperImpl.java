package com.quavilor.android.model;

import com.raizlabs.sqlcipher.b_2;
import com.raizlabs.android.dbflow.f.b.e;

public class SQLCipherHelperImpl extends b_2 {

    public SQLCipherHelperImpl(com.raizlabs.android.dbflow.config.b_2 databaseDefinition, e helperListener) {
        super(databaseDefinition, helperListener);
    }

    @Override
    protected String getCipherSecret() {
        return "CIPHER_SECRET_PLACEHOLDER";
    }

}
