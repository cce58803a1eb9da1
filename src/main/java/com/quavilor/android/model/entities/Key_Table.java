/*
 * Holds one typed Property per column of the `Key` table, used to build query conditions such as
 * Key_Table.id.eq(...) and to resolve a column by name. getAllColumnProperties lists them in the
 * adapter's insert column order, and getProperty maps a name to its Property, which
 * PROPERTY_CONVERTER exposes.
 */
package com.quavilor.android.model.entities;

import com.quavilor.android.model.types.KeyRole;
import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.QueryBuilder;

import java.util.Date;

public final class Key_Table {

	/**
	 * Delegates to getProperty, so a name that is not a column throws the same
	 * IllegalArgumentException here.
	 */
	public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
		@Override
		public IProperty fromName(String name) {
			return Key_Table.getProperty(name);
		}
	};

	public static final Property<String> id = new Property<String>(Key.class, "id");

	public static final Property<Date> startDate = new Property<Date>(Key.class, "startDate");

	public static final Property<Date> expirationDate = new Property<Date>(Key.class, "expirationDate");

	public static final Property<KeyRole> role = new Property<KeyRole>(Key.class, "role");

	public static final Property<Boolean> valid = new Property<Boolean>(Key.class, "valid");

	public static final Property<Boolean> visible = new Property<Boolean>(Key.class, "visible");

	public static final Property<String> accessKey = new Property<String>(Key.class, "accessKey");

	/**
	 * Holds the referenced User's id; the entity keeps a whole User object, which the adapter
	 * reduces to this value.
	 */
	public static final Property<String> user_id = new Property<String>(Key.class, "user_id");

	public static final Property<String> lock_id = new Property<String>(Key.class, "lock_id");

	public static final Property<String> pin_code = new Property<String>(Key.class, "pin_code");

	public static final Property<Boolean> pending_sync = new Property<Boolean>(Key.class, "pending_sync");

	public static final Property<String> pending_request = new Property<String>(Key.class, "pending_request");

	/**
	 * Returns a new array on each call, in the same column order as the table definition and the
	 * insert query.
	 */
	public static final IProperty[] getAllColumnProperties() {
		return new IProperty[]{id, startDate, expirationDate, role, valid, visible, accessKey,
			user_id, lock_id, pin_code, pending_sync, pending_request};
	}

	/**
	 * Matching uses column names, not field names; for example "pin_code" returns pin_code, while
	 * "pinCode" matches no case and throws.
	 */
	public static com.raizlabs.android.dbflow.sql.language.property.BaseProperty getProperty(String columnName) {
		// The cases compare against backtick-quoted names, so the name is matched in that form
		// after the QueryBuilder.quoteIfNeeded call.
		switch (QueryBuilder.quoteIfNeeded(columnName)) {
			case "`id`":
				return id;
			case "`startDate`":
				return startDate;
			case "`expirationDate`":
				return expirationDate;
			case "`role`":
				return role;
			case "`valid`":
				return valid;
			case "`visible`":
				return visible;
			case "`accessKey`":
				return accessKey;
			case "`user_id`":
				return user_id;
			case "`lock_id`":
				return lock_id;
			case "`pin_code`":
				return pin_code;
			case "`pending_sync`":
				return pending_sync;
			case "`pending_request`":
				return pending_request;
			// Any name that is not one of the twelve columns throws instead of returning null.
			default:
				throw new IllegalArgumentException("Invalid column name passed. " +
					"Ensure you are calling the correct table's column");
		}
	}
}
