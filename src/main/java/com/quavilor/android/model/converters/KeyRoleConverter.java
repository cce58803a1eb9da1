/*
 * Stores KeyRole as the Integer from getValue and rebuilds it with KeyRole.fromInteger, mapping
 * null to null both ways.
 */
package com.quavilor.android.model.converters;

import com.quavilor.android.model.types.KeyRole;
import com.raizlabs.android.dbflow.converter.TypeConverter;

public class KeyRoleConverter extends TypeConverter<Integer, KeyRole> {

    @Override
    public Integer getDBValue(KeyRole model) {
        return model == null ? null : model.getValue();
    }

    @Override
    public KeyRole getModelValue(Integer data) {
        return data == null ? null : KeyRole.fromInteger(data);
    }
}
