/*
 * Registers QuavilorEncryptedDatabase with DBFlow's DatabaseHolder under that class's NAME and
 * VERSION, then attaches one generated model adapter per table. Each adapter receives both the
 * holder and this definition, so reads and writes on those model classes resolve to this database.
 */
package com.quavilor.android.model;

import com.quavilor.android.model.entities.Activity;
import com.quavilor.android.model.entities.Activity_Adapter;
import com.quavilor.android.model.entities.Bridge;
import com.quavilor.android.model.entities.Bridge_Adapter;
import com.quavilor.android.model.entities.ConnectedLock;
import com.quavilor.android.model.entities.ConnectedLock_Adapter;
import com.quavilor.android.model.entities.Key;
import com.quavilor.android.model.entities.Key_Adapter;
import com.quavilor.android.model.entities.Lock;
import com.quavilor.android.model.entities.Lock_Adapter;
import com.quavilor.android.model.entities.User;
import com.quavilor.android.model.entities.User_Adapter;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;

/**
 * Definition of QuavilorEncryptedDatabase with its six tables, as the ORM's annotation processor
 * makes it. The old QuavilorDatabase has no tables and no definition.
 */
public final class QuavilorEncryptedData_Database extends DatabaseDefinition {

    public QuavilorEncryptedData_Database(DatabaseHolder holder) {
        // NAME and VERSION are taken from the database class; raising VERSION is what makes DBFlow
        // run migrations on an existing install.
        super(holder, QuavilorEncryptedDatabase.class, QuavilorEncryptedDatabase.NAME, QuavilorEncryptedDatabase.VERSION);
        // Each addModelAdapter call maps one model class to its adapter; a model class without
        // such a line has no table in this database.
        addModelAdapter(holder, User.class, new User_Adapter(holder, this));
        addModelAdapter(holder, Lock.class, new Lock_Adapter(holder, this));
        addModelAdapter(holder, Key.class, new Key_Adapter(holder, this));
        addModelAdapter(holder, Activity.class, new Activity_Adapter(holder, this));
        addModelAdapter(holder, Bridge.class, new Bridge_Adapter(holder, this));
        addModelAdapter(holder, ConnectedLock.class, new ConnectedLock_Adapter(holder, this));
    }
}
