/*
 * Runs its steps in order within one test: registration, then the request, whose latch blocks
 * until either callback fires, then an IOHelper round trip, then a broadcast push whose
 * notification is looked up where PushController posts it.
 */
package com.elravo.dragonwarlordsandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.elravo.fzmobile.storage.IOHelper;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the game's part, with Robolectric as the Android host: register, a request to -Durl, an
 * object, and a push with -Dalert as Android delivers it.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	
	@Test
	public void run() throws Exception {
		
		Application app = RuntimeEnvironment.getApplication();
		
		PushController.register(app, new PushConfiguration(app));
		System.out.println("Registration id: " + PushController.getRegistrationId(app));
		
		final CountDownLatch done = new CountDownLatch(1);
		new WWW(System.getProperty("url"), null, null, new WWWCallback() {
			public void onSuccess(int code, String result) {
				System.out.println("Server replied " + code + ": " + result);
				done.countDown();
			}
			public void onError(String error) {
				System.out.println("Request failed: " + error);
				done.countDown();
			}
		});
		// await has no timeout, so a request whose callback never fires hangs the run; both
		// callbacks count down, so success and error each end the wait.
		done.await();
		
		IOHelper.saveObject(app, "example", new java.util.Date(0));
		System.out.println("Object loaded back: " + IOHelper.loadObject(app, "example"));
		
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
			.putExtra("alert", System.getProperty("alert")));
		// The broadcast is only queued; idling the main looper runs the receiver before the
		// notification is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		// PushControllerTest finds each push under tag "warlords" and id 1 as well; null means
		// none was posted, as happens while an activity is resumed.
		Notification not = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification("warlords", 1);
		System.out.println(not == null ? "No notification was posted" : "Notification: " + not.extras.getCharSequence(Notification.EXTRA_TEXT));
	}
}
