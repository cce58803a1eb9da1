/*
 * A plain holder for one PIN code row. Its values are set once in the constructor and only read
 * after that.
 */
package com.quavilor.android.activities.settings.adapters.items;

import com.quavilor.android.model.entities.User;

/**
 * A row of the PIN code list: a section header, a generic PIN code or a user's PIN code (with its
 * user).
 */
public class PinCodeItem {
	private String name;
	private boolean enabled;
	private boolean user;
	private boolean section;
	private User owner;

	/**
	 * The three flags are independent, and the User parameter is stored as the owner: a section
	 * header passes isSection true, isUser false and a null user.
	 */
	public PinCodeItem(String name, boolean enabled, boolean isUser, boolean isSection, User user) {
		this.name = name;
		this.enabled = enabled;
		this.user = isUser;
		this.section = isSection;
		this.owner = user;
	}

	public String getName() {
		return name;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isUser() {
		return user;
	}

	public boolean isSection() {
		return section;
	}

	/**
	 * Returns the owner, not the isUser flag, which is kept in the field named user.
	 */
	public User getUser() {
		return owner;
	}
}
