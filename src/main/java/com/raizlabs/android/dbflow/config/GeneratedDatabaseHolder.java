package com.raizlabs.android.dbflow.config;

import com.quavilor.android.model.QuavilorEncryptedData_Database;
import com.raizlabs.android.dbflow.b.a;

import java.util.Date;

/**
 * The app's database holder, as the ORM's annotation processor makes it; FlowManager loads it by
 * name. The converters go in before the database, whose adapters look them up.
 */
public final class GeneratedDatabaseHolder extends c {

    public GeneratedDatabaseHolder() {
        a(Boolean.class, new a());
        a(Date.class, new com.raizlabs.android.dbflow.b.c());
        new QuavilorEncryptedData_Database(this);
    }
}
