/*
 * Receives a WWW request's outcome: the status code and body text, or an error description.
 */
package com.elravo.dragonwarlordsandroid;

public interface WWWCallback {
	
	public void onSuccess(int code, String result);
	public void onError(String error);
}
