package com.quavilor.android.model.entities;

import com.quavilor.android.model.types.LockButtonType;
import com.quavilor.android.model.types.LockHandedness;
import com.quavilor.android.model.types.LockModel;
import com.quavilor.android.model.types.LockState;
import com.raizlabs.android.dbflow.d.a_2;
import com.raizlabs.android.dbflow.e.a.a.b_2;
import com.raizlabs.android.dbflow.e.a.a.c;
import com.raizlabs.android.dbflow.e.c_2;

import java.util.Date;

/**
 * Column constants for Lock. Only fields listed here have one, so softwareRevisionNumber,
 * phoneConnected and batteryPercentage have no column constant.
 */
public final class Lock_Table {

    /**
     * Delegates to getProperty, so an unknown column name throws instead of returning null.
     */
    public static final a_2.a_3 PROPERTY_CONVERTER = new a_2.a_3() {

        public b_2 fromName(String columnName) {return getProperty(columnName);}
    };

    public static final c<String> id = new c<String>(Lock.class, "id");

    public static final c<Date> updatedAt = new c<Date>(Lock.class, "updatedAt");

    public static final c<String> name = new c<String>(Lock.class, "name");

    public static final c<LockState> state = new c<LockState>(Lock.class, "state");

    public static final c<String> serialNumber = new c<String>(Lock.class, "serialNumber");

    public static final c<String> hardwareId = new c<String>(Lock.class, "hardwareId");

    public static final c<String> impId = new c<String>(Lock.class, "impId");

    public static final c<LockButtonType> buttonType = new c<LockButtonType>(Lock.class, "buttonType");

    public static final c<String> streetAddress = new c<String>(Lock.class, "streetAddress");

    public static final c<Float> longitude = new c<Float>(Lock.class, "longitude");

    public static final c<Float> latitude = new c<Float>(Lock.class, "latitude");

    public static final c<String> timeZone = new c<String>(Lock.class, "timeZone");

    public static final c<LockHandedness> handedness = new c<LockHandedness>(Lock.class, "handedness");

    public static final c<Boolean> connected = new c<Boolean>(Lock.class, "connected");

    public static final c<Boolean> updateMe = new c<Boolean>(Lock.class, "updateMe");

    public static final c<LockModel> model = new c<LockModel>(Lock.class, "model");

    public static final c<Date> nextWake = new c<Date>(Lock.class, "nextWake");

    /**
     * These three use snake_case, unlike the other columns. getProperty must use the same
     * spelling.
     */
    public static final c<String> pending_activity_id = new c<String>(Lock.class, "pending_activity_id");

    public static final c<String> last_bridge_id = new c<String>(Lock.class, "last_bridge_id");

    public static final c<String> pin_code_enabled = new c<String>(Lock.class, "pin_code_enabled");

    public static final b_2[] getAllColumnProperties() {
        // Adding or renaming a column means updating this array, the constant above and the switch
        // in getProperty together.
        return new b_2[]{id, updatedAt, name, state, serialNumber, hardwareId, impId, buttonType, streetAddress, longitude, latitude, timeZone, handedness, connected, updateMe, model, nextWake, pending_activity_id, last_bridge_id, pin_code_enabled};
    }

    public static com.raizlabs.android.dbflow.e.a.a.a_2 getProperty(String columnName) {
        // Case labels include backticks and are case-sensitive. A name matches only if c_2.c
        // yields exactly that quoted text.
        switch (c_2.c(columnName)) {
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
                // Any name not listed above fails loudly here.
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }
}
