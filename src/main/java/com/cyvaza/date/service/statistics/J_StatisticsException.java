package com.cyvaza.date.service.statistics;

/**
 * Checked exception raised when a statistics channel cannot be configured or used.
 */
public class J_StatisticsException extends Exception {

	private static final long serialVersionUID = 3124151384471453741L;

	public J_StatisticsException() {
		super();
	}

	public J_StatisticsException(String detailMessage) {
		super(detailMessage);
	}

	public J_StatisticsException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
