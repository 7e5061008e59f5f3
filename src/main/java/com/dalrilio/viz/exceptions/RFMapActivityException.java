package com.dalrilio.viz.exceptions;

/**
 * Thrown by a parser that meets a map widget, so the view is opened in the map activity instead.
 */
@SuppressWarnings("serial")
public class RFMapActivityException extends Exception {
	/**
	 * The message is fixed; callers act on the exception's type alone.
	 */
	public RFMapActivityException() {
		super("the view needs the map activity");
	}
}
