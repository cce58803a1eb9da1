package com.quavilor.android.model.converters;

import com.quavilor.android.model.types.KeyRole;
import com.raizlabs.android.dbflow.b.e;

public class KeyRoleConverter extends e<Integer, KeyRole> {

    @Override
    public Integer getDBValue(KeyRole model) {
        return model == null ? null : model.getValue();
    }

    @Override
    public KeyRole getModelValue(Integer data) {
        return data == null ? null : KeyRole.fromInteger(data);
    }
}
