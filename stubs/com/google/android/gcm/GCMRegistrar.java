/*
 * Stand-in for the GCM client library, which no registry serves. It has only the members that
 * PushController calls, and makes the registration id here, where GCM's server would hand one back.
 * The id is kept in the app's preferences.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
	
	private static final String KEY = "registration_id";
	
	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
	}
	
	/**
	 * Empty in this stub; GCM's throws when the device cannot use GCM.
	 */
	public static void checkDevice(Context context) {
	}
	
	/**
	 * Throws when no receiver of the app's package takes GCM's RECEIVE broadcast.
	 */
	public static void checkManifest(Context context) {
		Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName());
		if (context.getPackageManager().queryBroadcastReceivers(receive, 0).isEmpty()) {
			throw new IllegalStateException("No receiver for " + receive.getAction() + " in " + context.getPackageName());
		}
	}
	
	/**
	 * Like GCM's server, hands back the id that the app already has.
	 */
	public static void register(Context context, String... senderIds) {
		if (getRegistrationId(context).isEmpty()) {
			// Set at once here; GCM's register returns at once and the id arrives later in a
			// broadcast.
			preferences(context).edit().putString(KEY, "gcm-" + UUID.randomUUID()).commit();
		}
	}
	
	/**
	 * "" while the app is not registered.
	 */
	public static String getRegistrationId(Context context) {
		return preferences(context).getString(KEY, "");
	}
	
	/**
	 * Like GCM's server, drops the app's id.
	 */
	public static void unregister(Context context) {
		preferences(context).edit().remove(KEY).commit();
	}
	
	/**
	 * Frees only what the client holds in the process; the stand-in holds nothing.
	 */
	public static void onDestroy(Context context) {
	}
}
