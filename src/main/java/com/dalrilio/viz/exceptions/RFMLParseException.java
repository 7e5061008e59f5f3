/*
 * A checked exception that carries only its message and adds no fields.
 */
package com.dalrilio.viz.exceptions;

@SuppressWarnings("serial")
public class RFMLParseException extends Exception {
	public RFMLParseException(String message) {
		super(message);
	}
}
