/*
 * Saves a Uri as its toString text and restores it with Uri.parse, leaving nulls as null in both
 * directions.
 */
package com.quavilor.android.model.converters;

import android.net.Uri;

import com.raizlabs.android.dbflow.converter.TypeConverter;

public class UriConverter extends TypeConverter<String, Uri> {

    @Override
    public String getDBValue(Uri model) {
        return model == null ? null : model.toString();
    }

    @Override
    public Uri getModelValue(String data) {
        return data == null ? null : Uri.parse(data);
    }
}
