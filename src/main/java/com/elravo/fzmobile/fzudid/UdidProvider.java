/*
 * Hashes six Build fields, joined with slashes, into a name-based UUID, so the id needs no storage
 * and stays the same while those fields do.
 */
package com.elravo.fzmobile.fzudid;

import android.os.Build;

import java.nio.charset.Charset;
import java.util.UUID;

/*
 * A stable id for this device, made from android.os.Build's device fields.
 */
public final class UdidProvider {

	public static String getUdid() {
		
		String device = Build.MANUFACTURER + "/" + Build.BRAND + "/" + Build.MODEL + "/" + Build.DEVICE + "/" + Build.PRODUCT + "/" + Build.HARDWARE;
		return UUID.nameUUIDFromBytes(device.getBytes(Charset.forName("UTF-8"))).toString();
	}
}
