/*
 * writeValue and readValue share sign, so a value reads back only when the same udid and key are
 * passed as at the write. A changed value, key or udid gives a different signature, and readValue
 * then throws. Each call opens the "signed" preferences file afresh.
 */
package com.elravo.fzmobile.fzsecurity;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.elravo.fzmobile.exception.SignerException;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/*
 * Keeps values in a store of its own, each as "signature:value", where the signature is HmacSHA256
 * of key and value keyed with the device id.
 */
public class Signer {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static final String preferencesName = "signed";

	/**
	 * A null value removes the key.
	 */
	public void writeValue(String udid, String key, String value, Context context) {
		
		SharedPreferences.Editor editor = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit();
		
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, sign(udid, key, value) + ":" + value);
		}
		
		// commit writes synchronously and returns false when the write fails, which becomes a
		// SignerException instead of a lost value.
		if (!editor.commit()) throw new SignerException("Unable to write " + key, null);
	}
	
	/**
	 * Throws SignerException when the stored signature doesn't match: the value was edited, or
	 * written under another device id.
	 */
	public String readValue(String udid, String key, String defaultValue, Context context) {
		
		String stored = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).getString(key, null);
		if (stored == null) return defaultValue;
		
		// The first colon ends the signature, since Base64 never contains one, so a value may hold
		// colons: "sig:a:b" reads as value "a:b".
		int colon = stored.indexOf(':');
		String value = stored.substring(colon + 1);
		
		if (colon < 0 || !stored.substring(0, colon).equals(sign(udid, key, value))) {
			throw new SignerException("Signature of " + key + " does not match", null);
		}
		
		return value;
	}
	
	private static String sign(String udid, String key, String value) {
		
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(udid.getBytes(UTF8), "HmacSHA256"));
			mac.update(key.getBytes(UTF8));
			// The zero byte separates key from value, so key "ab" with value "c" signs differently
			// from key "a" with value "bc".
			mac.update((byte)0);
			return Base64.encodeToString(mac.doFinal(value.getBytes(UTF8)), Base64.NO_WRAP);
		} catch (GeneralSecurityException ex) {
			throw new SignerException("Unable to sign " + key, ex);
		}
	}
}
