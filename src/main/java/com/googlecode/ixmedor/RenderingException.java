package com.googlecode.ixmedor;

/**
 * Exception for anything wrong with pdf page rendering
 *
 */
public class RenderingException extends Exception {

	/**
	 * Fixed so serialized instances stay compatible across builds.
	 */
	private static final long serialVersionUID = 1010978161527539002L;

	public RenderingException(String message) {
		super(message);
	}
}
