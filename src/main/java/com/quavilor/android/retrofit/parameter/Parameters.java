/*
 * Base of the fluent parameter builders. It holds one mutable map from parameter names to values,
 * and every setter funnels through put. put either stores or removes the key, then returns self(),
 * so chained calls keep the subclass type. Dates are turned into strings before they are stored.
 */
package com.quavilor.android.retrofit.parameter;

import com.quavilor.android.other.DateFormatter;

import java.util.Date;
import java.util.HashMap;

public abstract class Parameters<T extends Parameters<T>> {

    /**
     * Created empty in the constructor, and written only through put.
     */
    protected HashMap<String, Object> data;

    protected Parameters() {
        data = new HashMap<String, Object>();
    }

    /**
     * Each concrete Builder returns this here, which lets the generic setters return the caller's
     * own type.
     */
    protected abstract T self();

    /**
     * Returns the live map, not a copy, so later setter calls on the same builder also change what
     * the caller holds.
     */
    public HashMap<String, Object> parameters() {
        return data;
    }

    protected T value(String parameter, String value) {
        return put(parameter, value);
    }

    protected T value(String parameter, Double value) {
        return put(parameter, value);
    }

    // Retrofit's @QueryMap rejects null values: a null leaves the key out, as unset.
    private T put(String parameter, Object value) {
        // Setting a key again replaces its earlier value, so name("a").name(null) leaves no name
        // entry at all.
        if (value == null) data.remove(parameter);
        else data.put(parameter, value);
        return self();
    }

    // A missing date is sent as "0"
    protected T date(String parameter, Date date) {
        String value = "0";
        // A non-null date is formatted by DateFormatter, and the resulting string then takes the
        // same path as any other string value.
        if (date != null)
            value = DateFormatter.format(date);
        return value(parameter, value);
    }

    @Override
    public String toString() {
        // Prints the current map contents. Entry order follows HashMap and is not fixed.
        return data.toString();
    }
}
