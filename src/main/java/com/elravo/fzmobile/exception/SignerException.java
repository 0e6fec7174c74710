/*
 * Wraps failed writes, mismatched signatures and Mac setup errors from Signer; the cause may be
 * null.
 */
package com.elravo.fzmobile.exception;

/**
 * Unchecked, because IOHelper.getSignedValueOrMigrate reads the signer without a catch.
 */
public class SignerException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public SignerException(String message, Throwable cause) {
		super(message, cause);
	}
}
