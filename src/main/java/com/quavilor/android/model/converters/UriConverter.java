package com.quavilor.android.model.converters;

import android.net.Uri;

import com.raizlabs.android.dbflow.b.e;

public class UriConverter extends e<String, Uri> {

    @Override
    public String getDBValue(Uri model) {
        return model == null ? null : model.toString();
    }

    @Override
    public Uri getModelValue(String data) {
        return data == null ? null : Uri.parse(data);
    }
}
