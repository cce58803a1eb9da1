package com.quavilor.android.model.entities;

import android.net.Uri;

import com.raizlabs.android.dbflow.d.a_2;
import com.raizlabs.android.dbflow.e.a.a.b_2;
import com.raizlabs.android.dbflow.e.a.a.c;
import com.raizlabs.android.dbflow.e.c_2;

/**
 * Column properties for the `User` table. Each property name is the bare column name, and lookups
 * by name use the backtick-quoted form.
 */
public final class User_Table {
    /**
     * Delegates to getProperty, so it accepts the same names and throws the same exception for
     * unknown ones.
     */
    public static final a_2.a_3 PROPERTY_CONVERTER = new a_2.a_3() {
        public b_2 fromName(String columnName) {
            return User_Table.getProperty(columnName);
        }
    };

    public static final c<String> id = new c<String>(User.class, "id");


    public static final c<String> email = new c<String>(User.class, "email");


    public static final c<String> fullName = new c<String>(User.class, "fullName");


    public static final c<String> firstName = new c<String>(User.class, "firstName");


    public static final c<String> lastName = new c<String>(User.class, "lastName");


    public static final c<Boolean> activated = new c<Boolean>(User.class, "activated");


    public static final c<String> phone = new c<String>(User.class, "phone");


    public static final c<Uri> avatarUrl = new c<Uri>(User.class, "avatarUrl");


    /**
     * A new array is returned on each call, in the same column order as the adapter's insert
     * query.
     */
    public final static b_2[] getAllColumnProperties() {
        return new b_2[] {
            id,
            email,
            fullName,
            firstName,
            lastName,
            activated,
            phone,
            avatarUrl
        };
    }


    /**
     * Cases match backtick-quoted names, so the value returned by c_2.c must be in that quoted
     * form.
     */
    public static com.raizlabs.android.dbflow.e.a.a.a_2 getProperty(String quotedName) {
        switch (c_2.c(quotedName)) {
        
            case "`id`":
                return id;
            
            case "`email`":
                return email;
            
            case "`fullName`":
                return fullName;
            
            case "`firstName`":
                return firstName;
            
            case "`lastName`":
                return lastName;
            
            case "`activated`":
                return activated;
            
            case "`phone`":
                return phone;
            
            case "`avatarUrl`":
                return avatarUrl;
            
            // A name that matches no column of this table throws instead of returning null.
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

}
