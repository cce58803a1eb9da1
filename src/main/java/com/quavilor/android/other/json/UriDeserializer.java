/*
 * Lets Gson read a JSON string field into an android Uri by passing the text to Uri.parse.
 */
package com.quavilor.android.other.json;

import android.net.Uri;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * GSON deserializer mapping a JSON string to a {@link Uri}.
 */
public class UriDeserializer implements JsonDeserializer<Uri> {

    @Override
    public Uri deserialize(JsonElement element, Type type, JsonDeserializationContext jdc) throws JsonParseException {
        // A non-string element, such as an object or array, makes getAsString throw.
        return Uri.parse(element.getAsString());
    }
}
