// Stand-in for DBFlow (ORM) NameAlias and its Builder (a_2).
package com.raizlabs.android.dbflow.e.a;

/**
 * Stand-in for the ORM's name alias: a table alias that qualifies a column. toString() is the
 * quoted alias.
 */
public class l {
    private final String a;

    private l(String name) {
        this.a = name;
    }

    /** Builder for a name. */
    public static a_2 a(String name) {
        return new a_2(name);
    }

    @Override
    public String toString() {
        return com.raizlabs.android.dbflow.e.c_2.c(a);
    }

    /** Builder. */
    public static class a_2 {
        private final String a;

        a_2(String name) {
            this.a = name;
        }

        public l a() {
            return new l(a);
        }
    }
}
