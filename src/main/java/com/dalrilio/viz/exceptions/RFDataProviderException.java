/*
 * Checked exception that carries only a message string.
 */
package com.dalrilio.viz.exceptions;

@SuppressWarnings("serial")
public class RFDataProviderException extends Exception {
	public RFDataProviderException(String message) {
		super(message);
	}
}
