package com.quavilor.android.model.entities;

import com.quavilor.android.model.types.KeyRole;
import com.raizlabs.android.dbflow.d.a_2;
import com.raizlabs.android.dbflow.e.a.a.b_2;
import com.raizlabs.android.dbflow.e.a.a.c;
import com.raizlabs.android.dbflow.e.c_2;

import java.util.Date;

/**
 * Column properties for the Key table. Each name matches a column in the table's creation query.
 */
public final class Key_Table {

	/**
	 * Delegates to getProperty, so an unknown name throws here as well.
	 */
	public static final a_2.a_3 PROPERTY_CONVERTER = new a_2.a_3() {
		@Override
		public b_2 fromName(String name) {
			return Key_Table.getProperty(name);
		}
	};

	public static final c<String> id = new c<String>(Key.class, "id");

	public static final c<Date> startDate = new c<Date>(Key.class, "startDate");

	public static final c<Date> expirationDate = new c<Date>(Key.class, "expirationDate");

	public static final c<KeyRole> role = new c<KeyRole>(Key.class, "role");

	public static final c<Boolean> valid = new c<Boolean>(Key.class, "valid");

	public static final c<Boolean> visible = new c<Boolean>(Key.class, "visible");

	public static final c<String> accessKey = new c<String>(Key.class, "accessKey");

	public static final c<String> user_id = new c<String>(Key.class, "user_id");

	public static final c<String> lock_id = new c<String>(Key.class, "lock_id");

	public static final c<String> pin_code = new c<String>(Key.class, "pin_code");

	public static final c<Boolean> pending_sync = new c<Boolean>(Key.class, "pending_sync");

	public static final c<String> pending_request = new c<String>(Key.class, "pending_request");

	/**
	 * Listed in the same order as the table's columns and the insert statement's column list.
	 */
	public static final b_2[] getAllColumnProperties() {
		return new b_2[]{id, startDate, expirationDate, role, valid, visible, accessKey,
			user_id, lock_id, pin_code, pending_sync, pending_request};
	}

	public static com.raizlabs.android.dbflow.e.a.a.a_2 getProperty(String columnName) {
		// The cases compare against backtick-quoted names, so the name is matched in that form
		// after the c_2.c call.
		switch (c_2.c(columnName)) {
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
			default:
				// Any name not in this table, including a column from another table, is rejected
				// rather than mapped to a default.
				throw new IllegalArgumentException("Invalid column name passed. " +
					"Ensure you are calling the correct table's column");
		}
	}
}
