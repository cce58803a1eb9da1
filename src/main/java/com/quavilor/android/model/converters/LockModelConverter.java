package com.quavilor.android.model.converters;

import com.quavilor.android.model.types.LockModel;
import com.raizlabs.android.dbflow.b.e;

public class LockModelConverter extends e<String, LockModel> {

    @Override
    public String getDBValue(LockModel model) {
        return model == null ? null : model.toString();
    }

    @Override
    public LockModel getModelValue(String data) {
        return data == null ? null : LockModel.fromString(data);
    }
}
