/*
 * Maps column names of the ConnectedLock table to DBFlow property objects used to build queries.
 * The four static Property fields are the typed columns. getAllColumnProperties returns them in
 * declaration order, and getProperty resolves a raw or backtick-quoted name to those same
 * instances, which PROPERTY_CONVERTER hands to DBFlow's content provider.
 */
package com.quavilor.android.model.entities;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.QueryBuilder;

import java.util.Date;

public final class ConnectedLock_Table {
    /**
     * Delegates to getProperty, so an unknown name throws here too instead of returning null.
     */
    public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
        public IProperty fromName(String name) {
            return ConnectedLock_Table.getProperty(name);
        }
    };
    public static final Property<Integer> id = new Property(ConnectedLock.class, "id");
    public static final Property<Integer> bleRssi = new Property(ConnectedLock.class, "bleRssi");
    public static final Property<Boolean> paired = new Property(ConnectedLock.class, "paired");
    public static final Property<Date> lastConnected = new Property(ConnectedLock.class, "lastConnected");

    /**
     * Builds a new array on each call, so a caller may change it without affecting later calls;
     * the order is always id, bleRssi, paired, lastConnected.
     */
    public static final IProperty[] getAllColumnProperties() {
        return new IProperty[]{id, bleRssi, paired, lastConnected};
    }

    public static com.raizlabs.android.dbflow.sql.language.property.BaseProperty getProperty(String columnName) {
        // Quoting first lets callers pass either id or `id`, since the string checks below compare
        // only the backtick-quoted form.
        columnName = QueryBuilder.quoteIfNeeded(columnName);
        int i = -1;
        // The hash switch only narrows the candidates, and the equals check confirms the name, so
        // a different name whose hash collides leaves i at -1.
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
                // Any name other than the four columns ends here, after quoting.
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }
}
