/*
 * Maps LockHandedness to an Integer column via getValue and back via LockHandedness.fromInteger. A
 * null on either side stays null.
 */
package com.quavilor.android.model.converters;

import com.quavilor.android.model.types.LockHandedness;
import com.raizlabs.android.dbflow.converter.TypeConverter;

public class LockHandednessConverter extends TypeConverter<Integer, LockHandedness> {

    @Override
    public Integer getDBValue(LockHandedness model) {
        return model == null ? null : model.getValue();
    }

    @Override
    public LockHandedness getModelValue(Integer data) {
        return data == null ? null : LockHandedness.fromInteger(data);
    }
}
