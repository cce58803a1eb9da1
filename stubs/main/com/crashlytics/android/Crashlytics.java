// Stand-in for Fabric's Crashlytics: keeps the user it is given.
package com.crashlytics.android;

public class Crashlytics {

    private static String userIdentifier;
    private static String userName;
    private static String userEmail;

    /**
     * Stored only; Crashlytics attaches the user to crash reports.
     */
    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static void setUserName(String name) {
        userName = name;
    }

    public static void setUserEmail(String email) {
        userEmail = email;
    }

    public static String getUserIdentifier() {
        return userIdentifier;
    }

    public static String getUserName() {
        return userName;
    }

    public static String getUserEmail() {
        return userEmail;
    }
}
