/*
 * Lets Gson write a Uri as its toString text, which is the form UriDeserializer parses back.
 */
package com.quavilor.android.other.json;

import android.net.Uri;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * GSON serializer exporting a {@link Uri} to its string representation.
 */
public class UriSerializer implements JsonSerializer<Uri> {

    @Override
    public JsonElement serialize(Uri uri, Type type, JsonSerializationContext jsc) {
        return new JsonPrimitive(uri.toString());
    }
}
