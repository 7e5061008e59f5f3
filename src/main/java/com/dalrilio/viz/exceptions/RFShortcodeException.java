/*
 * Declared by each action's execute; it carries only its message.
 */
package com.dalrilio.viz.exceptions;

@SuppressWarnings("serial")
public class RFShortcodeException extends Exception {
	public RFShortcodeException(String message) {
		super(message);
	}
}
