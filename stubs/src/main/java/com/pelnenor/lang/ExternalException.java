// Stand-in for the device manager's exception for errors of outside code; it keeps only the message.
package com.pelnenor.lang;

public class ExternalException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ExternalException(int code, int externalError, String message, Throwable cause) {
		super(message, cause);
	}
}
