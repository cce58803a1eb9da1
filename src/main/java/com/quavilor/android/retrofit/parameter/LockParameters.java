/*
 * Fluent builder for lock request fields: name, hardware id, time zone, handedness, state, address
 * parts, coordinates, agent and serial number. Each setter converts its argument to a string or
 * Double, stores it under a fixed key through the shared map in Parameters, and returns T for
 * chaining. Enum values go in lower-cased, and a time zone goes in as its ID.
 */
package com.quavilor.android.retrofit.parameter;

import com.quavilor.android.model.types.LockHandedness;
import com.quavilor.android.model.types.LockState;

import java.util.TimeZone;

public abstract class LockParameters<T extends LockParameters<T>> extends Parameters<T> {

    private static final String PARAMETER_NAME = "name";
    private static final String PARAMETER_IMP_ID = "hardware_id";
    private static final String PARAMETER_TIME_ZONE = "time_zone";
    private static final String PARAMETER_HANDEDNESS = "handedness";
    private static final String PARAMETER_STATE = "state";

    private static final String PARAMETER_COUNTRY = "country";
    private static final String PARAMETER_STREET = "street_address";
    private static final String PARAMETER_ZIP = "zip";
    private static final String PARAMETER_CITY = "city";
    private static final String PARAMETER_LATITUDE = "latitude";
    private static final String PARAMETER_LONGITUDE = "longitude";
    private static final String PARAMETER_AGENT = "agent";
    private static final String PARAMETER_SERIAL_NUMBER = "serial_number";

    /**
     * self() returns this, so the inherited setters return Builder instead of the abstract type.
     */
    public static class Builder extends LockParameters<Builder> {
        @Override
        protected Builder self() {
            return this;
        }
    }

    public static Builder build() {
        return new Builder();
    }

    public T name(String name) {
        return value(PARAMETER_NAME, name);
    }

    /**
     * Trims surrounding whitespace before storing the value under "hardware_id". A null id throws
     * NullPointerException here, instead of being left out as other nulls are.
     */
    public T impId(String impId) {
        return value(PARAMETER_IMP_ID, impId.trim());
    }

    /**
     * Sends the zone's ID string, such as "Europe/Berlin". A null zone throws
     * NullPointerException.
     */
    public T timeZone(TimeZone timeZone) {
        return value(PARAMETER_TIME_ZONE, timeZone.getID());
    }

    /**
     * Uses the enum constant's name() in lower case. A null handedness throws
     * NullPointerException.
     */
    public T handedness(LockHandedness handedness) {
        return value(PARAMETER_HANDEDNESS, handedness.name().toLowerCase());
    }

    /**
     * Uses toString() rather than name(), so an override of toString in LockState changes the
     * value sent. A null state throws NullPointerException.
     */
    public T state(LockState state) {
        return value(PARAMETER_STATE, state.toString().toLowerCase());
    }

    public T street(String street) {
        return value(PARAMETER_STREET, street);
    }

    /**
     * Coordinates are stored as Double objects, not strings. A null removes the key.
     */
    public T longitude(Double longitude) {
        return value(PARAMETER_LONGITUDE, longitude);
    }

    public T latitude(Double latitude) {
        return value(PARAMETER_LATITUDE, latitude);
    }

    public T agent(String agent) {
        return value(PARAMETER_AGENT, agent);
    }

    public T serialNumber(String serialNumber) {
        return value(PARAMETER_SERIAL_NUMBER, serialNumber);
    }

    public T country(String country) {
        return value(PARAMETER_COUNTRY, country);
    }

    public T city(String city) {
        return value(PARAMETER_CITY, city);
    }

    public T zip(String zip) {
        return value(PARAMETER_ZIP, zip);
    }
}
