/*
 * Maps an integer connection status code to a localized message from the app's string resources,
 * and falls back to a generic unknown-error message for any other code.
 */
package com.quavilor.android.bluetooth.sense;

import android.content.Context;
import android.content.res.Resources;

import com.quavilor.android.R;

/**
 * This is a convenience class meant to translate from
 * connection status code integers
 * into user-friendly strings.
 *
 */
public class ConnectionErrors {
	
	/**
	 * Codes 1 to 11 each pick their own string resource, and zero, negative numbers and anything
	 * above 11 fall to the default branch, so every code gets a message.
	 */
	public static String getErrorMessage(Context c, int errorCode) {
		Resources res = c.getResources();
		String message = null;
		
		// For example, errorCode 7 selects connection_error_network, while 12 or -1 selects
		// connection_error_unknown.
		switch (errorCode) {
		case (1):
			message = res.getString(R.string.connection_error_missing);
			break;
		case (2):
			message = res.getString(R.string.connection_error_outdated);
			break;
		case (3):
			message = res.getString(R.string.connection_error_disabled);
			break;
		case (4):
			message = res.getString(R.string.connection_error_sign_in_required);
			break;
		case (5):
			message = res.getString(R.string.connection_error_invalid_account);
			break;
		case (6):
			message = res.getString(R.string.connection_error_needs_resolution);
			break;
		case (7):
			message = res.getString(R.string.connection_error_network);
			break;
		case (8):
			message = res.getString(R.string.connection_error_internal);
			break;
		case (9):
			message = res.getString(R.string.connection_error_invalid);
			break;
		case (10):
			message = res.getString(R.string.connection_error_misconfigured);
			break;
		case (11):
			message = res.getString(R.string.connection_error_license_check_failed);
			break;
		default:
			message = res.getString(R.string.connection_error_unknown);
		}
		
		return message;
	}

}
