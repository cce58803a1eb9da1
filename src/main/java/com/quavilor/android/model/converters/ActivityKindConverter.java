/*
 * Stores ActivityKind in a text column as its toString form and reads it back with
 * ActivityKind.fromString, passing null through in both directions.
 */
package com.quavilor.android.model.converters;

import com.quavilor.android.model.types.ActivityKind;
import com.raizlabs.android.dbflow.converter.TypeConverter;

public class ActivityKindConverter extends TypeConverter<String, ActivityKind> {

    @Override
    public String getDBValue(ActivityKind model) {
        return model == null ? null : model.toString();
    }

    @Override
    public ActivityKind getModelValue(String data) {
        return data == null ? null : ActivityKind.fromString(data);
    }
}
