/*
 * Keeps values under string keys either in the private "default" preferences file or through a
 * Signer keyed by the device UDID, and moves values between the two stores when reading. Objects
 * are serialized to bytes, written to preferences as a letter string under the key prefixed with
 * "object_", and read back through getSignedValue, which checks preferences before the signer.
 * Preference writes are synchronized on the class and go through commit, so they are on disk when
 * the call returns.
 */
package com.elravo.fzmobile.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.elravo.fzmobile.exception.SignerException;
import com.elravo.fzmobile.fzsecurity.Signer;
import com.elravo.fzmobile.fzudid.UdidProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * Stores strings and serialized objects in shared preferences or via the signer.
 */
public final class IOHelper {

	private static final Logger logger = Logger.getLogger(IOHelper.class.getSimpleName());

	private static String preferencesName = "default";

	private static String keyPrefix = "object_";
	
	public static synchronized void putString2(Context context, String key, String value) {
		
		SharedPreferences settings = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		
		Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * If the signer throws, the write is handed to a SaveTask on a new thread and this returns
	 * without waiting for it.
	 */
	public static synchronized void saveSignedValue(Context context, String key, String value) {
		
		try {
			final Signer signer = new Signer();	
			signer.writeValue(UdidProvider.getUdid(), key, value, context);
		} catch (SignerException ex) {
			new Thread(new SaveTask(key, value, context)).start();
		}
	}
	
	/**
	 * The signer is consulted only when preferences lack the key. A value found there is copied
	 * into preferences and overwritten with null in the signer, so later reads hit preferences
	 * directly; signer failures are logged and yield default_value.
	 */
	public static String getSignedValue(Context context, String key, String default_value) {
		
		SharedPreferences settings = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);

	    String oldValue = settings.getString(key, null);
	    
	    if (oldValue == null) {
	    	
	    	try {
	    		final Signer signer = new Signer();
				String value = signer.readValue(UdidProvider.getUdid(), key, null, context);
				if (value != null) {
					//migrate
					putString2(context, key, value);
					saveSignedValue(context, key, null);
					return value;
				}
			} catch (SignerException e) {
				logger.log(Level.SEVERE, "Unable to read signed value", e);
			}
	    	
	    	return default_value;
	    }
	    
		return oldValue;
	}
	
	/**
	 * Runs the opposite way: signer first, and a value found only in preferences is written to the
	 * signer and cleared from preferences. SignerException is not caught here, unlike in
	 * getSignedValue.
	 */
	public static String getSignedValueOrMigrate(final Context context, final String key, final String default_value) {

		final Signer signer = new Signer();
		String value = signer.readValue(UdidProvider.getUdid(), key, null, context);
		if (value == null) {
			SharedPreferences settings = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
			String localValue = settings.getString(key, null);
			if (localValue != null) {
				saveSignedValue(context, key, localValue);
				putString2(context, key, null);
				return localValue;
			}
			return default_value;
		}
		return value;
	}
	
	public static synchronized void removeString(Context context, String key) {
		
		SharedPreferences settings = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		
		Editor editor = settings.edit();		
		editor.remove(key);		
		editor.commit();		
	}
	
	public static void saveObject(Context context, String key, Serializable obj) {
		
		try {
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream os = new ObjectOutputStream(baos);
			os.writeObject(obj);
			os.close();
			
			byte[] objectBytes = baos.toByteArray();
			
			StringBuffer buffer = new StringBuffer();
			
			// each byte is stored as two letters 'a'..'p', high nibble first
			for (int i = 0; i < objectBytes.length; i++) {
				
				// The mask removes sign extension: byte -1 (0xFF) gives 15 and 15, stored as "pp";
				// 0x3C gives 3 and 12, stored as "dm".
				int c1 = (objectBytes[i] >> 4) & 0xF;
				int c2 = objectBytes[i] & 0xF;
				
				c1 += 0x61;
				c2 += 0x61;
				
				buffer.append((char)c1);
				buffer.append((char)c2);
			}
			
			// Written to plain preferences; loadObject still finds it because getSignedValue
			// checks preferences first.
			IOHelper.putString2(context, keyPrefix + key, buffer.toString());
			
		} catch (IOException ex) {
			logger.log(Level.SEVERE, "Unable to save object", ex);
		}		
	}
	
	public static Serializable loadObject(Context context, String key) throws FileNotFoundException, IOException, ClassNotFoundException {
		
		String buffer = getSignedValue(context, keyPrefix + key, null);
		
		// Missing and empty entries are both reported as FileNotFoundException.
		if (buffer == null || buffer.equals("")) throw new FileNotFoundException("Object " + key + " not found");
		
		try {
						
			byte[] bytes = new byte[buffer.length() / 2];
			
			for (int i = 0; i < buffer.length(); i += 2) {
				
				// Reverses saveObject: "pp" gives 15 << 4 = 240, cast to byte -16, plus 15 = -1,
				// the original byte.
				int c1 = buffer.charAt(i) - 0x61;
				bytes[i/2] = (byte)(c1 << 4);
				int c2 = buffer.charAt(i + 1) - 0x61;
				bytes[i/2] += c2;			
			}
			
			ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
			ObjectInputStream ois = new ObjectInputStream(bis);
			
			Serializable obj = (Serializable) ois.readObject();
			ois.close();
			
			return obj;
			
		} catch (IOException ex) {
			// Failures are logged and rethrown unchanged.
			logger.log(Level.SEVERE, "Unable to load object", ex);
			throw ex;
		} catch (ClassNotFoundException ex) {
			logger.log(Level.SEVERE, "Unable to load object", ex);
			throw ex;
		}
	}
	
	/**
	 * The same "object_" prefix as saveObject, so this removes what it wrote.
	 */
	public static void removeObject(Context context, String key) {
		
		removeString(context, keyPrefix + key);
	}
}
