/*
 * Thrown when an action cannot run, e.g. a function action without a target.
 */
package com.dalrilio.viz.exceptions;

@SuppressWarnings("serial")
public class RFActionException extends Exception {
	public RFActionException(String message) {
		super(message);
	}
}
