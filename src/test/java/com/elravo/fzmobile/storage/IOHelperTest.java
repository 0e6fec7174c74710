/*
 * Robolectric tests of IOHelper's two stores: objects by key, and values kept either signed, read
 * through Signer with the current udid, or plain in the "default" preferences. The assertions fix
 * which way each getter moves a value between the two stores.
 */
package com.elravo.fzmobile.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.elravo.fzmobile.exception.SignerException;
import com.elravo.fzmobile.fzsecurity.Signer;
import com.elravo.fzmobile.fzudid.UdidProvider;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IOHelperTest {
	
	private final Application app = RuntimeEnvironment.getApplication();
	
	private String signed(String key) {
		return new Signer().readValue(UdidProvider.getUdid(), key, null, app);
	}
	
	private String plain(String key) {
		return app.getSharedPreferences("default", Context.MODE_PRIVATE).getString(key, null);
	}
	
	private void assertNotFound(String key) throws Exception {
		try {
			IOHelper.loadObject(app, key);
			fail();
		} catch (FileNotFoundException expected) {
		}
	}
	
	@Test
	public void objectsRoundTripUntilRemoved() throws Exception {
		// Non-ASCII text checks that strings survive the object's write and read.
		ArrayList<String> list = new ArrayList<String>(Arrays.asList("gold", "\u00e9p\u00e9e", "12"));
		IOHelper.saveObject(app, "inventory", list);
		assertEquals(list, IOHelper.loadObject(app, "inventory"));
		IOHelper.removeObject(app, "inventory");
		assertNotFound("inventory");
		// A key that was never saved fails the same way as a removed one.
		assertNotFound("never");
	}
	
	@Test
	public void signedValuesMigrateEachWay() {
		IOHelper.saveSignedValue(app, "level", "7");
		assertEquals("7", signed("level"));
		assertEquals("7", IOHelper.getSignedValue(app, "level", "0"));
		// getSignedValue moves the value into the plain store and drops the signed copy.
		assertEquals("7", plain("level"));
		assertNull(signed("level"));
		
		IOHelper.putString2(app, "gems", "30");
		assertEquals("30", IOHelper.getSignedValueOrMigrate(app, "gems", "0"));
		assertEquals("30", signed("gems"));
		// getSignedValueOrMigrate moves the other way, signing a plain value and removing it.
		assertNull(plain("gems"));
		assertEquals("30", IOHelper.getSignedValueOrMigrate(app, "gems", "0"));
		
		IOHelper.putString2(app, "name", "hero");
		assertEquals("hero", IOHelper.getSignedValue(app, "name", null));
		IOHelper.removeString(app, "name");
		assertEquals("none", IOHelper.getSignedValue(app, "name", "none"));
	}
	
	@Test
	public void tamperedSignedValueIsRefused() {
		IOHelper.saveSignedValue(app, "coins", "10");
		SharedPreferences store = app.getSharedPreferences("signed", Context.MODE_PRIVATE);
		// Only the value changes, so the stored signature still belongs to "10" and no longer
		// matches.
		store.edit().putString("coins", store.getString("coins", "").replace(":10", ":99999")).commit();
		try {
			signed("coins");
			fail();
		} catch (SignerException expected) {
		}
		// Where Signer throws, getSignedValue falls back to the default instead.
		assertEquals("0", IOHelper.getSignedValue(app, "coins", "0"));
	}
}
