package com.quavilor.android.model.converters;

import com.quavilor.android.model.types.LockButtonType;
import com.raizlabs.android.dbflow.b.e;

public class LockButtonTypeConverter extends e<Integer, LockButtonType> {

    @Override
    public Integer getDBValue(LockButtonType model) {
        return model == null ? null : model.getValue();
    }

    @Override
    public LockButtonType getModelValue(Integer data) {
        return data == null ? null : LockButtonType.fromInteger(data);
    }
}
