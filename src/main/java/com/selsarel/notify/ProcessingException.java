package com.selsarel.notify;

/**
 * Thrown when one notification event could not be processed.
 */
public class ProcessingException extends Exception {
	/**
	 * The message becomes cause.toString(), or null when cause is null.
	 */
	public ProcessingException(Throwable cause){
		super(cause);
	}
}
