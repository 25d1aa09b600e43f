package com.cyvaza.date.service.http;

/**
 * The second HTTP engine (ServiceManager.getHttpClient()), used for file downloads by
 * HttpRequestManager. It runs on HttpRequester's code with its own worker threads and request
 * table, so downloads do not wait behind data requests.
 */
public class HttpClientEngine extends HttpRequester {
}
