/*
 * Maps LockButtonType to an Integer column via getValue and back via LockButtonType.fromInteger. A
 * null on either side stays null.
 */
package com.quavilor.android.model.converters;

import com.quavilor.android.model.types.LockButtonType;
import com.raizlabs.android.dbflow.converter.TypeConverter;

public class LockButtonTypeConverter extends TypeConverter<Integer, LockButtonType> {

    @Override
    public Integer getDBValue(LockButtonType model) {
        return model == null ? null : model.getValue();
    }

    @Override
    public LockButtonType getModelValue(Integer data) {
        return data == null ? null : LockButtonType.fromInteger(data);
    }
}
