package com.quavilor.android.model.entities;

import com.quavilor.android.model.types.ActivityKind;
import com.raizlabs.android.dbflow.d.a_2;
import com.raizlabs.android.dbflow.e.a.a.b_2;
import com.raizlabs.android.dbflow.e.a.a.c;
import com.raizlabs.android.dbflow.e.c_2;

import java.util.Date;

/**
 * Column properties for the `Activity` table, one per column of the creation query.
 */
public final class Activity_Table {
    public static final c<String> id = new c<>(Activity.class, "id");
    public static final c<Date> createdAt = new c<>(Activity.class, "createdAt");
    public static final c<ActivityKind> kind = new c<>(Activity.class, "kind");
    public static final c<String> value = new c<>(Activity.class, "value");
    public static final c<String> user_id = new c<>(Activity.class, "user_id");
    public static final c<String> key_id = new c<>(Activity.class, "key_id");
    public static final a_2.a_3 PROPERTY_CONVERTER = new a_2.a_3() {
        public b_2 fromName(String str) {
            return Activity_Table.getProperty(str);
        }
    };

    public static final b_2[] getAllColumnProperties() {
        // Listed in the same order as the table's columns.
        return new b_2[]{id, createdAt, kind, value, user_id, key_id};
    }

    /**
     * Accepts names that match one of the backtick-quoted column names after normalisation. Any
     * other name throws IllegalArgumentException.
     */
    public static com.raizlabs.android.dbflow.e.a.a.a_2 getProperty(String str) {
        switch (c_2.c(str)) {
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
