package com.cyvaza.date.service.file;

import java.io.InputStream;

/**
 * Told when a stream asked for through HttpRequestManager.openStream has arrived. Both methods do
 * nothing unless overridden.
 */
public interface ResultCallback 
{
	/** The stream downloaded for the request id openStream sent. */
	public default void onFileDownloaded(Object requestId, InputStream stream) {}

	public default void onFileReady(Object requestId, InputStream stream) {}
}
