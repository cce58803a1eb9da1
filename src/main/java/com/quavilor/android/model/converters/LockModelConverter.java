/*
 * Stores LockModel as its toString text and restores it with LockModel.fromString, keeping nulls
 * as null both ways.
 */
package com.quavilor.android.model.converters;

import com.quavilor.android.model.types.LockModel;
import com.raizlabs.android.dbflow.converter.TypeConverter;

public class LockModelConverter extends TypeConverter<String, LockModel> {

    @Override
    public String getDBValue(LockModel model) {
        return model == null ? null : model.toString();
    }

    @Override
    public LockModel getModelValue(String data) {
        return data == null ? null : LockModel.fromString(data);
    }
}
