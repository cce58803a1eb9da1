// Stand-in for DBFlow (ORM) NameAlias and its Builder.
package com.raizlabs.android.dbflow.sql.language;

/**
 * Stand-in for the ORM's name alias: a table alias that qualifies a column. toString() is the
 * quoted alias.
 */
public class NameAlias {
    private final String name;

    private NameAlias(String name) {
        this.name = name;
    }

    /** Builder for a name. */
    public static Builder builder(String name) {
        return new Builder(name);
    }

    @Override
    public String toString() {
        return com.raizlabs.android.dbflow.sql.QueryBuilder.quoteIfNeeded(name);
    }

    /** Builder. */
    public static class Builder {
        private final String name;

        Builder(String name) {
            this.name = name;
        }

        public NameAlias build() {
            return new NameAlias(name);
        }
    }
}
