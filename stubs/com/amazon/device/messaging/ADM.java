/*
 * Stand-in for Amazon Device Messaging's client, which no registry serves. It has only the members
 * that PushController calls, and makes the registration id here, where ADM's server would hand one
 * back. The id is kept in the app's preferences.
 */
package com.amazon.device.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class ADM {
	
	private static final String KEY = "registration_id";
	
	private final SharedPreferences preferences;
	
	public ADM(Context context) {
		preferences = context.getSharedPreferences("adm", Context.MODE_PRIVATE);
	}
	
	public boolean isSupported() {
		return true;
	}
	
	/**
	 * null while the app is not registered.
	 */
	public String getRegistrationId() {
		return preferences.getString(KEY, null);
	}
	
	public void startRegister() {
		// Set at once here; ADM registers asynchronously and reports the id by callback.
		preferences.edit().putString(KEY, "adm-" + UUID.randomUUID()).commit();
	}
	
	public void startUnregister() {
		preferences.edit().remove(KEY).commit();
	}
}
