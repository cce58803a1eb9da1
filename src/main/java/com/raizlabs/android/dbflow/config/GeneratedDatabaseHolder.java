/*
 * Registers the Boolean and Date converters and then the app's one encrypted database with this
 * holder, all within the constructor.
 */
package com.raizlabs.android.dbflow.config;

import com.quavilor.android.model.QuavilorEncryptedData_Database;
import com.raizlabs.android.dbflow.converter.BooleanConverter;

import java.util.Date;

/**
 * The app's database holder, as the ORM's annotation processor makes it; FlowManager loads it by
 * name. The converters go in before the database, whose adapters look them up.
 */
public final class GeneratedDatabaseHolder extends DatabaseHolder {

    public GeneratedDatabaseHolder() {
        putTypeConverter(Boolean.class, new BooleanConverter());
        putTypeConverter(Date.class, new com.raizlabs.android.dbflow.converter.DateConverter());
        new QuavilorEncryptedData_Database(this);
    }
}
