/*
 * Fluent builder for key request fields. Each setter writes one named entry into the map held by
 * Parameters and returns the concrete type T, so calls can chain. The nested Builder closes the
 * generic loop, build() starts an empty one, and parameters() hands over the finished map.
 */
package com.quavilor.android.retrofit.parameter;

import com.quavilor.android.model.types.KeyRole;

import java.util.Date;

public abstract class KeyParameters<T extends KeyParameters<T>> extends Parameters<T> {

    private static final String PARAMETER_ROLE = "role";
    private static final String PARAMETER_NAME = "name";
    private static final String PARAMETER_EMAIL = "email";
    private static final String PARAMETER_PHONE_NUMBER = "phone";
    private static final String PARAMETER_START_DATE = "start_date";
    private static final String PARAMETER_PIN_CODE = "pin_code";
    private static final String PARAMETER_EXPIRATION_DATE = "expiration_date";

    public static class Builder extends KeyParameters<Builder> {
        @Override
        protected Builder self() {
            return this;
        }
    }

    /**
     * Each call returns a new Builder with its own empty map, so separate requests never share
     * entries.
     */
    public static Builder build() {
        return new Builder();
    }

    /**
     * Sends the enum constant's name in lower case. A null role throws NullPointerException before
     * anything is stored.
     */
    public T role(KeyRole role) {
        return value(PARAMETER_ROLE, role.name().toLowerCase());
    }

    public T name(String name) {
        return value(PARAMETER_NAME, name);
    }

    public T email(String email) {
        return value(PARAMETER_EMAIL, email);
    }

    public T phone(String phone) {
        return value(PARAMETER_PHONE_NUMBER, phone);
    }

    /**
     * A null date is sent as "0" rather than being left out, unlike the string setters where null
     * removes the key.
     */
    public T startDate(Date startDate) {
        return date(PARAMETER_START_DATE, startDate);
    }

    public T pinCode(String pinCode) {
        return value(PARAMETER_PIN_CODE, pinCode);
    }

    public T expirationDate(Date expirationDate) {
        return date(PARAMETER_EXPIRATION_DATE, expirationDate);
    }
}
