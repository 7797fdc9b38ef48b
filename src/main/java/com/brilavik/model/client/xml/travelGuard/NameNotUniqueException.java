package com.brilavik.model.client.xml.travelGuard;

/**
 * thrown if there is another rule with the same name already
 * 
 */
public class NameNotUniqueException extends Exception {

	/**
	 * Declared explicitly so serialization does not depend on a computed id.
	 */
	private static final long	serialVersionUID	= 1L;

	public NameNotUniqueException() {
		super();
	}

	public NameNotUniqueException(String message) {
		super(message);
	}
}
