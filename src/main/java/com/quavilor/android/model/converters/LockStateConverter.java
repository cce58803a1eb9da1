/*
 * Stores LockState as its toString text and restores it with LockState.fromString, keeping nulls
 * as null both ways.
 */
package com.quavilor.android.model.converters;

import com.quavilor.android.model.types.LockState;
import com.raizlabs.android.dbflow.converter.TypeConverter;

public class LockStateConverter extends TypeConverter<String, LockState> {

    @Override
    public String getDBValue(LockState model) {
        return model == null ? null : model.toString();
    }

    @Override
    public LockState getModelValue(String data) {
        return data == null ? null : LockState.fromString(data);
    }
}
