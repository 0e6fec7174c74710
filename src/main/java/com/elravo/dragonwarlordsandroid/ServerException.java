/*
 * Checked exception that carries the server's error text in the public serverError field, not as
 * the exception message.
 */
package com.elravo.dragonwarlordsandroid;

class ServerException extends Exception {

	private static final long serialVersionUID = -7355339673505996110L;
	
	public String serverError;
	
	public ServerException(String message) {
		serverError = message;
	}

}
