// Stand-in for Fabric's Crashlytics: keeps the user it is given (a = identifier, b = name, c = e-mail).
package com.a.a;

public class a_2 {

    private static String userIdentifier;
    private static String userName;
    private static String userEmail;

    public static void a(String identifier) {
        userIdentifier = identifier;
    }

    public static void b(String name) {
        userName = name;
    }

    public static void c(String email) {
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
