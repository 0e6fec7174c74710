/*
 * Holds the settings of a push registration: the constructor fills defaults from the package
 * manager, and the setters replace them one by one before the object is handed over. senderId,
 * sound, icon and scheme start null, because the constructor doesn't set them.
 */
package com.elravo.dragonwarlordsandroid;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * What the game hands to PushController.register and what onMessage reads for each notification.
 */
public class PushConfiguration {
	
	private String senderId;
	private String contentTitle;
	private boolean playSound;
	private Uri sound;
	private Integer icon;
	private Class<?> openActivity;
	private String scheme;
	
	/**
	 * The default for a push that arrives before register: the application's label as title, the
	 * default sound, app_icon, and the package's launch activity where it has one.
	 */
	public PushConfiguration(Context context) {
		
		PackageManager pm = context.getPackageManager();
		// loadLabel gives a CharSequence, possibly styled, so String.valueOf flattens it to plain
		// text; in PushControllerTest this label is "Game".
		contentTitle = String.valueOf(context.getApplicationInfo().loadLabel(pm));
		playSound = true;
		
		// getLaunchIntentForPackage returns null for a package with no launcher activity, so
		// openActivity then stays null.
		Intent launch = pm.getLaunchIntentForPackage(context.getPackageName());
		if (launch != null && launch.getComponent() != null) {
			try {
				// Class.forName resolves the name through this class's loader; if that fails the
				// exception is swallowed and openActivity stays null.
				openActivity = Class.forName(launch.getComponent().getClassName());
			} catch (ClassNotFoundException ex) {
			}
		}
	}
	
	public String getSenderId() {
		return senderId;
	}
	
	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}
	
	public String getContentTitle() {
		return contentTitle;
	}
	
	public void setContentTitle(String contentTitle) {
		this.contentTitle = contentTitle;
	}
	
	public boolean isPlaySound() {
		return playSound;
	}
	
	public void setPlaySound(boolean playSound) {
		this.playSound = playSound;
	}
	
	/**
	 * null or an empty Uri means the device's default sound.
	 */
	public Uri getSound() {
		return sound;
	}
	
	public void setSound(Uri sound) {
		this.sound = sound;
	}
	
	/**
	 * null or 0 means app_icon.
	 */
	public Integer getIcon() {
		return icon;
	}
	
	public void setIcon(Integer icon) {
		this.icon = icon;
	}
	
	public Class<?> getOpenActivity() {
		return openActivity;
	}
	
	public void setOpenActivity(Class<?> openActivity) {
		this.openActivity = openActivity;
	}
	
	public String getScheme() {
		return scheme;
	}
	
	public void setScheme(String scheme) {
		this.scheme = scheme;
	}
}
