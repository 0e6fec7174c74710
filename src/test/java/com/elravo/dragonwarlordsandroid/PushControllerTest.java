/*
 * Robolectric tests of PushController's registration and notifications, with pushes sent as
 * broadcasts the way Android delivers them. newProcess clears its static state before each test.
 * push sends one RECEIVE broadcast, runs the main looper and returns the notification under tag
 * "warlords" and id 1, or null. Registration ids come from the ADM and GCM stubs, which keep them
 * in preferences.
 */
package com.elravo.dragonwarlordsandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushControllerTest {
	
	private final Application app = RuntimeEnvironment.getApplication();
	
	private Notification push(String alert, String link) {
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
			.putExtra("alert", alert).putExtra("link", link));
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification not = shadowOf(nm).getNotification("warlords", 1);
		// Cancelling after each read means a later push in the same test can't find this one and
		// pass when nothing new was posted.
		nm.cancelAll();
		return not;
	}
	
	/**
	 * Each test starts a new application, as a new process would, but the sandbox keeps
	 * PushController's statics.
	 */
	@Before
	public void newProcess() throws Exception {
		for (String name : new String[] { "ADMAvailable", "adm", "pushConfiguration" }) {
			Field field = PushController.class.getDeclaredField(name);
			field.setAccessible(true);
			// set(null, null) works only because each field is static and of reference type; on a
			// primitive field it would throw IllegalArgumentException.
			field.set(null, null);
		}
	}
	
	@Test
	public void registerKeepsIdUntilUnregister() {
		PushController.register(app, new PushConfiguration(app));
		String id = PushController.getRegistrationId(app);
		assertFalse(id == null || id.isEmpty());
		PushController.register(app, new PushConfiguration(app));
		assertEquals(id, PushController.getRegistrationId(app));
		PushController.unregister(app);
		// null matches the ADM stub, whose id is null once unregistered; GCMRegistrar gives ""
		// instead.
		assertNull(PushController.getRegistrationId(app));
	}
	
	@Test(timeout = 10000)
	public void gcmRegisterAndUnregister() throws Exception {
		Field admAvailable = PushController.class.getDeclaredField("ADMAvailable");
		admAvailable.setAccessible(true);
		// false skips ADM, so this test takes the GCM path.
		admAvailable.set(null, false);
		PushController.register(app, new PushConfiguration(app));
		while (PushController.getRegistrationId(app).isEmpty()) Thread.sleep(10);
		PushController.unregister(app);
		assertEquals("", PushController.getRegistrationId(app));
	}
	
	@Test
	public void pushShowsConfiguredNotification() {
		PushConfiguration conf = new PushConfiguration(app);
		conf.setContentTitle("Title");
		conf.setOpenActivity(Activity.class);
		conf.setScheme("game://");
		PushController.register(app, conf);
		
		Notification not = push("Hello", "castle/1");
		assertEquals("Title", not.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Hello", not.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Hello", not.tickerText.toString());
		Intent open = shadowOf(not.contentIntent).getSavedIntent();
		assertEquals(Activity.class.getName(), open.getComponent().getClassName());
		assertEquals("game://castle/1", open.getDataString());
	}
	
	@Test
	public void defaultNotificationOnlyWhileNoActivityResumed() {
		// setup() creates, starts and resumes the activity, so the count is one.
		ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
		assertTrue(DragonTowersApplication.isActivityVisible());
		assertNull(push("Hello", null));
		
		activity.pause();
		assertFalse(DragonTowersApplication.isActivityVisible());
		Notification not = push("Hello", null);
		assertEquals("Game", not.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// With no icon configured the default is app_icon, and "Game" is the app label read by
		// PushConfiguration's constructor.
		assertEquals(com.elravo.twitter.R.drawable.app_icon, not.getSmallIcon().getResId());
	}
}
