/*
 * Fluent builder for user account fields, built the same way as the other Parameters subclasses.
 * Each setter writes one keyed entry and returns T for chaining. The name setter writes the
 * "full_name" key, not "name".
 */
package com.quavilor.android.retrofit.parameter;

public abstract class UserParameters<T extends UserParameters<T>> extends Parameters<T> {

    private static final String PARAMETER_NAME = "full_name";
    private static final String PARAMETER_EMAIL = "email";
    private static final String PARAMETER_PASSWORD = "password";
    private static final String PARAMETER_PASSWORD_CONFIRMATION = "password_confirmation";
    private static final String PARAMETER_PHONE_NUMBER = "phone";

    public static class Builder extends UserParameters<Builder> {
        @Override
        protected Builder self() {
            return this;
        }
    }

    /**
     * Returns a new Builder whose map starts empty.
     */
    public static Builder build() {
        return new Builder();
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
     * The password and its confirmation are stored under separate keys. A null for either removes
     * only that key.
     */
    public T password(String password) {
        return value(PARAMETER_PASSWORD, password);
    }

    public T passwordConfirmation(String passwordConfirmation) {
        return value(PARAMETER_PASSWORD_CONFIRMATION, passwordConfirmation);
    }
}
