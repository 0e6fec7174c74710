/*
 * Registers the device for push messages and turns incoming push broadcasts into status-bar
 * notifications. When the Amazon ADM classes can be loaded, ADM is used for registering, reading
 * the registration id and unregistering; otherwise GCMRegistrar is used, with registration run on
 * a background thread. The configuration passed to register is kept in static state and read later
 * by onMessage, which builds the notification's title, text, sound, icon and tap action from it
 * and from the intent extras.
 */
package com.elravo.dragonwarlordsandroid;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.amazon.device.messaging.ADM;
import com.google.android.gcm.GCMRegistrar;

public class PushController extends BroadcastReceiver {
	
	private static PushController instance;
	private static PushConfiguration pushConfiguration;
	/**
	 * Null until isADMAvailable first runs, then fixed for the life of the process.
	 */
	private static Boolean ADMAvailable = null;
	private static ADM adm = null;
	
	private Thread registrationThread;

	/**
	 * Probes for ADM once by constructing it. NoClassDefFoundError means the ADM classes are
	 * absent at runtime, and any other exception also counts as unavailable; later calls return
	 * the cached answer without probing.
	 */
	public static boolean isADMAvailable(Context context) {
		
		if (ADMAvailable == null) {
			try {
				getADM(context);
				ADMAvailable = true;
			} catch (NoClassDefFoundError e) {
				ADMAvailable = false;
			} catch (Exception unknownEx) {
				ADMAvailable = false;
				unknownEx.printStackTrace();
			}
		}
		
		return ADMAvailable;
	}
	
	private static PushController getInstance() {
		if (instance == null) {
			instance = new PushController();
		}
		return instance;
	}
	
	private static ADM getADM(Context context) {
		if (adm == null) {
			adm = new ADM(context);
		}
		return adm;
	}
	
	/**
	 * The configuration must be stored before the GCM thread starts, since that thread reads the
	 * sender id from it.
	 */
	public static void register(Context context, PushConfiguration conf) {
		
		pushConfiguration = conf;
		
		if (isADMAvailable(context)) {
			if (getADM(context).isSupported()) {
				// ADM registration starts only when the device supports ADM and has no id yet, so
				// repeated calls do nothing once registered.
				if (getADM(context).getRegistrationId() == null) getADM(context).startRegister();
			}
		} else {
			getInstance().start(context);
		}
	}
	
	/**
	 * On the ADM path a null result means not registered yet, the same test register relies on.
	 */
	public static String getRegistrationId(Context context) {
		if (isADMAvailable(context)) {
			return new ADM(context).getRegistrationId();
		} else {
			return GCMRegistrar.getRegistrationId(context);
		}
	}
	
	public static void unregister(Context context) {
		if (isADMAvailable(context)) {
			
			ADM adm = new ADM(context);
			if (adm.isSupported()) {
				if (adm.getRegistrationId() != null) {
					adm.startUnregister();
				}
			}
			
		} else {
			
			// Any exception from the GCM unregister calls is ignored, so this path never throws.
			try {
				GCMRegistrar.unregister(context);
				GCMRegistrar.onDestroy(context);
			} catch (Exception unknownEx) {
			}
		}
	}
	
	public static PushConfiguration getConfiguration() {
		return pushConfiguration;
	}
	
	private void start(final Context context) {
		
		// A new thread is made only when none exists or the previous one has finished, so
		// registrations never overlap.
		if (registrationThread == null || !registrationThread.isAlive()) {
			
			registrationThread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					try {
						GCMRegistrar.checkDevice(context);
						GCMRegistrar.checkManifest(context);
						// checkDevice and checkManifest throw when GCM can't be used, which skips
						// register; the exception is only printed.
						GCMRegistrar.register(context, pushConfiguration.getSenderId());
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				
			}, "RegistrationThread");
			
			registrationThread.start();
			
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		onMessage(context, intent);
	}
	
    /**
     * onReceive forwards here. An intent with no extras produces no notification.
     */
    public static void onMessage(Context context, Intent intent) {
    	
    	// A process started just to deliver a broadcast has not run register, so a configuration
    	// is built from the context instead.
    	if (pushConfiguration == null) pushConfiguration = new PushConfiguration(context);
    	
    	Bundle extras = intent.getExtras();
		NotificationManager nm = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		
		if (extras != null) {
			
			// The "alert" extra becomes both body text and ticker; if it is missing the
			// notification has neither.
			final String message = intent.getExtras().getString("alert");
			
			// Notification message
			
			NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(context.getApplicationContext());
			
			if (getConfiguration().getContentTitle() != null) {
				notBuilder.setContentTitle(getConfiguration().getContentTitle());
			}
			
			if (message != null) {	
				notBuilder.setContentText(message);
				notBuilder.setTicker(message);
			}
			
			if (getConfiguration().isPlaySound()) {
				// A configured sound is used unless it is null or equal to the empty Uri;
				// otherwise the system default sound is requested.
				if (getConfiguration().getSound() != null && !getConfiguration().getSound().equals(Uri.parse(""))) {
					notBuilder.setSound(getConfiguration().getSound());
				} else {
					notBuilder.setDefaults(Notification.DEFAULT_SOUND);
				}
			}
			
			// An icon id of null or 0 falls back to the bundled app icon.
			if (getConfiguration().getIcon() != null && getConfiguration().getIcon() != 0) {
				notBuilder.setSmallIcon(getConfiguration().getIcon());
			} else {
				notBuilder.setSmallIcon(com.elravo.twitter.R.drawable.app_icon);
			}
			
			
			if (getConfiguration().getOpenActivity() != null) {				
				String link = intent.getExtras().getString("link");
				
				Intent openActivity = new Intent(context.getApplicationContext(), getConfiguration().getOpenActivity());
				String scheme = getConfiguration().getScheme() == null ? "" : getConfiguration().getScheme();
				if (link != null) openActivity.setData(Uri.parse(scheme + link));
				
				PendingIntent openActivityPending = PendingIntent.getActivity(context.getApplicationContext(), 0,
					openActivity,
					PendingIntent.FLAG_UPDATE_CURRENT);
				
			    notBuilder.setContentIntent(openActivityPending);
			}

			    
			Notification not = notBuilder.build();
			
			not.flags |= Notification.FLAG_AUTO_CANCEL;
			
			if 
			( intent.getData() != null)
				if(intent.getData().toString().startsWith("tag")) {
				}
	        if (!DragonTowersApplication.isActivityVisible()) { //does not show if game is in the foreground
	        	// The fixed tag "warlords" and id 1 make each new message replace the previous
	        	// notification instead of stacking.
	        	nm.notify("warlords", 1, not);
	        }
			
		}
	}
    
	private static int currentTimeMillis() {
        return (int)(System.currentTimeMillis() % Integer.MAX_VALUE);
    }
}
