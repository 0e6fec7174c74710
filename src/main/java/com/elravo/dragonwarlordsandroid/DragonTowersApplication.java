/*
 * Keeps one static count for the whole process: onCreate registers callbacks that add one on each
 * activity resume and take one on each pause, and isActivityVisible is true while the count is
 * above zero.
 */
package com.elravo.dragonwarlordsandroid;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the app's resumed activities, so that PushController shows no notification while the game
 * is in the foreground.
 */
public class DragonTowersApplication extends Application {
	
	private static int resumedActivities = 0;
	
	public static boolean isActivityVisible() {
		return resumedActivities > 0;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			
			@Override
			public void onActivityResumed(Activity activity) {
				resumedActivities++;
			}
			
			@Override
			public void onActivityPaused(Activity activity) {
				// Android pauses the leaving activity before resuming the next one, so during a
				// switch the count briefly reads zero.
				resumedActivities--;
			}
			
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}
			
			@Override
			public void onActivityStarted(Activity activity) {
			}
			
			@Override
			public void onActivityStopped(Activity activity) {
			}
			
			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
			
			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}
}
