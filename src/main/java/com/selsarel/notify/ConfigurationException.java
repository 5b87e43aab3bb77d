package com.selsarel.notify;

/**
 * Thrown when the notification configuration (notif.xml) is invalid.
 */
public class ConfigurationException extends Exception {
	public ConfigurationException(String msg){
		super(msg);
	}

	/**
	 * Keeps the cause so the original failure stays in the stack trace.
	 */
	public ConfigurationException(String msg, Throwable cause){
		super(msg, cause);
	}
}
