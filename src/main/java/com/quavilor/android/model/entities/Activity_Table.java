/*
 * Declares a typed Property for each column of the Activity table and maps column names back to
 * those properties for query building and for the adapter. getProperty quotes the name first, so a
 * plain name and its backtick-quoted form resolve to the same property, and any other name throws
 * IllegalArgumentException.
 */
package com.quavilor.android.model.entities;

import com.quavilor.android.model.types.ActivityKind;
import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.QueryBuilder;

import java.util.Date;

public final class Activity_Table {
    public static final Property<String> id = new Property<>(Activity.class, "id");
    public static final Property<Date> createdAt = new Property<>(Activity.class, "createdAt");
    public static final Property<ActivityKind> kind = new Property<>(Activity.class, "kind");
    public static final Property<String> value = new Property<>(Activity.class, "value");
    public static final Property<String> user_id = new Property<>(Activity.class, "user_id");
    public static final Property<String> key_id = new Property<>(Activity.class, "key_id");
    /**
     * Exposes the same name-to-property lookup through the converter interface that
     * BaseContentProvider uses.
     */
    public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
        public IProperty fromName(String str) {
            return Activity_Table.getProperty(str);
        }
    };

    public static final IProperty[] getAllColumnProperties() {
        // Builds a new array on each call, in the column order of the CREATE TABLE and INSERT
        // statements.
        return new IProperty[]{id, createdAt, kind, value, user_id, key_id};
    }

    public static com.raizlabs.android.dbflow.sql.language.property.BaseProperty getProperty(String columnName) {
        // quoteIfNeeded wraps the name in backticks unless it already has them, so "kind" and
        // "`kind`" both reach the "`kind`" case.
        switch (QueryBuilder.quoteIfNeeded(columnName)) {
            case "`id`":
                return id;
            case "`createdAt`":
                return createdAt;
            case "`kind`":
                return kind;
            case "`value`":
                return value;
            case "`user_id`":
                return user_id;
            case "`key_id`":
                return key_id;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }
}
