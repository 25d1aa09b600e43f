/*
 * Checked exception for a statistics channel that cannot be configured, or for an event that has
 * no usable channel.
 */
package com.cyvaza.date.service.statistics;

public class StatisticsException extends Exception {

	private static final long serialVersionUID = 3124151384471453741L;

	public StatisticsException() {
		super();
	}

	public StatisticsException(String detailMessage) {
		super(detailMessage);
	}

	public StatisticsException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
