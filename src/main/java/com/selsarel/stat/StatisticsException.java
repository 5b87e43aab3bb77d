package com.selsarel.stat;

/**
 * Thrown when a statistics part could not be built.
 */
public class StatisticsException extends Exception {
	/**
	 * Only wraps a cause. The message becomes the cause's toString(), or null without a cause.
	 */
	public StatisticsException(Throwable cause) {
		super(cause);
	}
}
