package com.quavilor.android.model.entities;

import com.raizlabs.android.dbflow.d.a_2;
import com.raizlabs.android.dbflow.e.a.a.b_2;
import com.raizlabs.android.dbflow.e.a.a.c;
import com.raizlabs.android.dbflow.e.c_2;

import java.util.Date;

public final class ConnectedLock_Table {
    /**
     * Resolves names through getProperty, so an unknown name throws here as well.
     */
    public static final a_2.a_3 PROPERTY_CONVERTER = new a_2.a_3() {
        public b_2 fromName(String name) {
            return ConnectedLock_Table.getProperty(name);
        }
    };
    public static final c<Integer> id = new c(ConnectedLock.class, "id");
    public static final c<Integer> bleRssi = new c(ConnectedLock.class, "bleRssi");
    public static final c<Boolean> paired = new c(ConnectedLock.class, "paired");
    public static final c<Date> lastConnected = new c(ConnectedLock.class, "lastConnected");

    /**
     * Returns a new array on each call, in the same order as the indices used in getProperty.
     */
    public static final b_2[] getAllColumnProperties() {
        return new b_2[]{id, bleRssi, paired, lastConnected};
    }

    public static com.raizlabs.android.dbflow.e.a.a.a_2 getProperty(String columnName) {
        columnName = c_2.c(columnName);
        int i = -1;
        // Each case label is the hashCode of the quoted name. The equals check is still needed
        // because different strings can share a hash. The names compared include their backticks.
        switch (columnName.hashCode()) {
            case 2964037:
                if (columnName.equals("`id`")) {
                    i = 0;
                }
                break;
            case 1611714222:
                if (columnName.equals("`bleRssi`")) {
                    i = 1;
                }
                break;
            case -1870466547:
                if (columnName.equals("`lastConnected`")) {
                    i = 3;
                }
                break;
            case -995241433:
                if (columnName.equals("`paired`")) {
                    i = 2;
                }
                break;
        }
        // A name left at -1 falls to default and throws rather than returning null.
        switch (i) {
            case 0:
                return id;
            case 1:
                return bleRssi;
            case 2:
                return paired;
            case 3:
                return lastConnected;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }
}
