package com.quavilor.android.model.converters;

import com.quavilor.android.model.types.LockHandedness;
import com.raizlabs.android.dbflow.b.e;

public class LockHandednessConverter extends e<Integer, LockHandedness> {

    @Override
    public Integer getDBValue(LockHandedness model) {
        return model == null ? null : model.getValue();
    }

    @Override
    public LockHandedness getModelValue(Integer data) {
        return data == null ? null : LockHandedness.fromInteger(data);
    }
}
