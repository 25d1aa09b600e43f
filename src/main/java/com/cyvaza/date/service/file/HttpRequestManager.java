/*
 * Serves file streams from the file store cache and downloads any that are missing over HTTP.
 * Concurrent requests for the same url share one download. init must run first, to fetch the store
 * and both HTTP engines. openStream returns a cached stream at once; otherwise it queues the
 * callback, starts a GET when none is pending and returns null. onReponse, called by the engine,
 * clears the request's map entries under the object lock, caches the body and gives each waiting
 * callback a stream.
 */
package com.cyvaza.date.service.file;

import android.content.Context;

import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.http.HttpEngine;
import com.cyvaza.date.service.http.ResponseListener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HttpRequestManager implements ResponseListener 
{
	protected ResultCallback listener = null ;
	LogSink logger = LoggerFactory.getLogger(HttpRequestManager.class) ;
	
	protected FileManager cacheManager ;
	protected HttpEngine tokenSource ;
	protected HttpEngine requestSender ;
	
	/**
	 * Request id to the plain url; urlRequests holds the reverse mapping.
	 */
	protected Map<Object, String> requestUrls = 
		new HashMap<Object, String>() ;
	
	protected Map<String, Object> urlRequests = 
		new HashMap<String, Object>() ;
	
	protected Map<Object, String> requestTypes = 
		new HashMap<Object, String>() ;
	
	protected Map<Object, Integer> requestIds = 
		new ConcurrentHashMap<Object, Integer>() ;
	
	// 请求完成之后，通知等待的接收方
	protected Map<String, List<ResultCallback>> pendingCallbacks = 
		new HashMap<String, List<ResultCallback>>() ;
	
	/**
	 * A download has arrived: it is stored in the stream cache under its url, and every callback
	 * waiting for that url gets its own stream of it.
	 */
	@Override
	public void onReponse(Object request, String response) {
		String url ;
		List<ResultCallback> callbacks ;
		synchronized (this) 
		{
			// Unknown or already handled ids stop here, so a repeated response is ignored.
			url = requestUrls.remove(request) ;
			if (url == null) 
				return ;
			urlRequests.remove(url) ;
			requestTypes.remove(request) ;
			// Once the list is removed under the lock, a later openStream for this url starts a
			// new download and does not join a list that is already being served.
			callbacks = pendingCallbacks.remove(url) ;
		}
		
		byte[] body = null ;
		try {
			// The engine hands file bodies over as ISO-8859-1 text, one char per byte.
			body = response.getBytes("ISO-8859-1") ;
			cacheManager.putStream(url, body) ;
		} catch (IOException e) {
			logger.error("cache " + url, e) ;
			// If getBytes failed, body is still null and callbacks get null; if only caching
			// failed, they get a stream over the raw bytes.
			if (callbacks != null) 
				for (ResultCallback callback : callbacks) 
					if (callback != null) 
						callback.onFileDownloaded(request, 
								body != null ? new ByteArrayInputStream(body) : null) ;
			return ;
		}
		
		if (callbacks != null) 
			for (ResultCallback callback : callbacks) 
				if (callback != null) 
					callback.onFileDownloaded(request, cacheManager.getInputStream(url, callback)) ;
	}
	
	public InputStream openStream(String url, ResultCallback handler, String requestType) 
	{
		String decodedUrlx = url ;
		InputStream inputStream = null ;
		
		// For audio, "&token=" and the token engine's base url are added to the fetched url, so
		// "a?x=1" becomes "a?x=1&token=" plus that base; the cache and maps still key on the plain
		// url.
		if (requestType != null && requestType.equals(
				"REQUEST_TYPE_AUDIO")) 
		{
			inputStream = cacheManager.getInputStream(url, 
					(ResultCallback)null) ;
			decodedUrlx = url.concat("&token=").concat(
					tokenSource.getBaseUrl()) ;
		}
		else
			inputStream = cacheManager.getInputStream(url, 
					(ResultCallback)null) ;
		
		if (inputStream != null) 
			return inputStream ;
		
		synchronized (this) 
		{
			// 只允许一个请求在等待
			if (pendingCallbacks.get(url) == null) 
			{
				Object requestId = requestSender.uploadFile(
					this, new String[] {decodedUrlx, null}, requestType, 
					"SERVER_TYPE_NORMAL", "GET") ;
				requestUrls.put(requestId, url) ;
				urlRequests.put(url, requestId) ;
				
				requestTypes.put(requestId, requestType) ;
				ArrayList<ResultCallback> callbacks = new ArrayList<ResultCallback>() ;
				
				callbacks.add(handler) ;
				pendingCallbacks.put(url, callbacks) ;
				
				return null ;
			}
			else
				pendingCallbacks.get(url).add(handler) ;
		}		
		
		return null;
	}
	
	public void init(Context context) {
		cacheManager = 
			ServiceManager.getInstance(context).getFileStore() ;
		
		requestSender = 
			ServiceManager.getInstance(context).getHttpClient() ;
		
		tokenSource = 
			ServiceManager.getInstance(context).getHttpRequester() ;
	}
}
