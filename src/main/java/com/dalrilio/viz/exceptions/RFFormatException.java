/*
 * A checked exception that carries only its message and adds no fields.
 */
package com.dalrilio.viz.exceptions;

@SuppressWarnings("serial")
public class RFFormatException extends Exception {
	public RFFormatException(String message) {
		super(message);
	}
}
