/*
 * Describes the Lock table's columns for DBFlow's query builder. Each static Property binds a
 * column name to Lock, and Lock's own queries are built from these properties.
 * getAllColumnProperties lists every column. getProperty turns a column name back into its
 * Property, and PROPERTY_CONVERTER exposes that lookup to DBFlow's content-provider layer. Most
 * column names equal Lock field names, but pending_activity_id, last_bridge_id and
 * pin_code_enabled use underscores and must be written exactly so.
 */
package com.quavilor.android.model.entities;

import com.quavilor.android.model.types.LockButtonType;
import com.quavilor.android.model.types.LockHandedness;
import com.quavilor.android.model.types.LockModel;
import com.quavilor.android.model.types.LockState;
import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.QueryBuilder;

import java.util.Date;

public final class Lock_Table {

    /**
     * Lets BaseContentProvider resolve a column name it receives into a Property by delegating to
     * getProperty, so it shares that method's matching rules and its exception for unknown names.
     */
    public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {

        public IProperty fromName(String columnName) {return getProperty(columnName);}
    };

    /**
     * The string given to each Property is the column name used in generated SQL; it must stay in
     * step with the case labels in getProperty and with the array in getAllColumnProperties.
     */
    public static final Property<String> id = new Property<String>(Lock.class, "id");

    public static final Property<Date> updatedAt = new Property<Date>(Lock.class, "updatedAt");

    public static final Property<String> name = new Property<String>(Lock.class, "name");

    public static final Property<LockState> state = new Property<LockState>(Lock.class, "state");

    public static final Property<String> serialNumber = new Property<String>(Lock.class, "serialNumber");

    public static final Property<String> hardwareId = new Property<String>(Lock.class, "hardwareId");

    public static final Property<String> impId = new Property<String>(Lock.class, "impId");

    public static final Property<LockButtonType> buttonType = new Property<LockButtonType>(Lock.class, "buttonType");

    public static final Property<String> streetAddress = new Property<String>(Lock.class, "streetAddress");

    public static final Property<Float> longitude = new Property<Float>(Lock.class, "longitude");

    public static final Property<Float> latitude = new Property<Float>(Lock.class, "latitude");

    public static final Property<String> timeZone = new Property<String>(Lock.class, "timeZone");

    public static final Property<LockHandedness> handedness = new Property<LockHandedness>(Lock.class, "handedness");

    public static final Property<Boolean> connected = new Property<Boolean>(Lock.class, "connected");

    public static final Property<Boolean> updateMe = new Property<Boolean>(Lock.class, "updateMe");

    public static final Property<LockModel> model = new Property<LockModel>(Lock.class, "model");

    public static final Property<Date> nextWake = new Property<Date>(Lock.class, "nextWake");

    public static final Property<String> pending_activity_id = new Property<String>(Lock.class, "pending_activity_id");

    public static final Property<String> last_bridge_id = new Property<String>(Lock.class, "last_bridge_id");

    /**
     * The column is named pin_code_enabled while the Lock field is pinCodeEnabled, so a lookup by
     * the field name finds no column.
     */
    public static final Property<String> pin_code_enabled = new Property<String>(Lock.class, "pin_code_enabled");

    /**
     * Builds a fresh array on each call, so a caller may change it without affecting later calls;
     * the order is the order the columns are declared here, starting with id and updatedAt.
     */
    public static final IProperty[] getAllColumnProperties() {
        return new IProperty[]{id, updatedAt, name, state, serialNumber, hardwareId, impId, buttonType, streetAddress, longitude, latitude, timeZone, handedness, connected, updateMe, model, nextWake, pending_activity_id, last_bridge_id, pin_code_enabled};
    }

    /**
     * Because each label is spelled as a column name, "updatedAt" can match, but "updated_at" or
     * "UPDATEDAT" never can and falls through to the exception below.
     */
    public static com.raizlabs.android.dbflow.sql.language.property.BaseProperty getProperty(String columnName) {
        // Case labels include backticks and are case-sensitive. A name matches only if
        // QueryBuilder.quoteIfNeeded yields exactly that quoted text.
        switch (QueryBuilder.quoteIfNeeded(columnName)) {
            case "`id`": 
                return id;
            case "`updatedAt`": 
                return updatedAt;
            case "`name`": 
                return name;
            case "`state`": 
                return state;
            case "`serialNumber`": 
                return serialNumber;
            case "`hardwareId`": 
                return hardwareId;
            case "`impId`": 
                return impId;
            case "`buttonType`": 
                return buttonType;
            case "`streetAddress`": 
                return streetAddress;
            case "`longitude`": 
                return longitude;
            case "`latitude`": 
                return latitude;
            case "`timeZone`": 
                return timeZone;
            case "`handedness`": 
                return handedness;
            case "`connected`": 
                return connected;
            case "`updateMe`": 
                return updateMe;
            case "`model`": 
                return model;
            case "`nextWake`": 
                return nextWake;
            case "`pending_activity_id`": 
                return pending_activity_id;
            case "`last_bridge_id`": 
                return last_bridge_id;
            case "`pin_code_enabled`": 
                return pin_code_enabled;
            default: 
                // An unknown name fails at once with an IllegalArgumentException rather than
                // returning null, so a caller passing another table's column finds out
                // immediately.
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }
}
