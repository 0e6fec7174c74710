/*
 * Carries the key, value and context given at construction. When run on whatever thread it is
 * handed to, it repeats Signer.writeValue with the udid read at that moment.
 */
package com.elravo.fzmobile.storage;

import android.content.Context;

import com.elravo.fzmobile.exception.SignerException;
import com.elravo.fzmobile.fzsecurity.Signer;
import com.elravo.fzmobile.fzudid.UdidProvider;

import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * Writes a signed value again off the calling thread, after IOHelper's first write failed.
 */
class SaveTask implements Runnable {

	private static final Logger logger = Logger.getLogger(SaveTask.class.getSimpleName());

	private final String key;
	private final String value;
	private final Context context;

	SaveTask(String key, String value, Context context) {
		this.key = key;
		this.value = value;
		this.context = context;
	}

	@Override
	public void run() {
		
		try {
			new Signer().writeValue(UdidProvider.getUdid(), key, value, context);
		} catch (SignerException ex) {
			// A second failure ends here in the log; the value stays unwritten and nothing
			// retries.
			logger.log(Level.SEVERE, "Unable to save signed value", ex);
		}
	}
}
