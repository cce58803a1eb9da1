/*
 * Holds one typed Property for each column of the User table, for building queries and for mapping
 * column names back to properties. getAllColumnProperties lists them in the same order as the
 * adapter's insert statement. getProperty resolves a name through a switch on its quoted form, and
 * PROPERTY_CONVERTER exposes that lookup to content-provider code.
 */
package com.quavilor.android.model.entities;

import android.net.Uri;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.QueryBuilder;

public final class User_Table {
    /**
     * Content-provider code turns column names into properties through getProperty, so an unknown
     * name throws the same exception here.
     */
    public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
        public IProperty fromName(String columnName) {
            return User_Table.getProperty(columnName);
        }
    };

    public static final Property<String> id = new Property<String>(User.class, "id");


    public static final Property<String> email = new Property<String>(User.class, "email");


    public static final Property<String> fullName = new Property<String>(User.class, "fullName");


    public static final Property<String> firstName = new Property<String>(User.class, "firstName");


    public static final Property<String> lastName = new Property<String>(User.class, "lastName");


    /**
     * Typed as Boolean although the column holds an INTEGER; the adapter converts between the two.
     */
    public static final Property<Boolean> activated = new Property<Boolean>(User.class, "activated");


    public static final Property<String> phone = new Property<String>(User.class, "phone");


    /**
     * Typed as Uri while the column stores the String produced by the adapter's UriConverter.
     */
    public static final Property<Uri> avatarUrl = new Property<Uri>(User.class, "avatarUrl");


    public final static IProperty[] getAllColumnProperties() {
        // A new array is built on every call, so a caller may reorder or overwrite it without
        // touching the fields.
        return new IProperty[] {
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
     * Cases match backtick-quoted names, so the value returned by QueryBuilder.quoteIfNeeded must be
     * in that quoted form.
     */
    public static com.raizlabs.android.dbflow.sql.language.property.BaseProperty getProperty(String columnName) {
        // Each name matches at most one case. An unknown name, such as a column of another table,
        // falls to the default branch and throws IllegalArgumentException instead of returning
        // null.
        switch (QueryBuilder.quoteIfNeeded(columnName)) {
        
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
            
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

}
