/*
 * Performs blocking HTTP GET and POST requests on Android through the Apache client and copies
 * each response body into a caller-supplied OutputStream, returning one of the integer status
 * codes declared below. syncGetData and syncPostData each reject a second call while one is
 * running, clear the previous state, build the request and pass it to startSyncRequest.
 * startSyncRequest picks a proxy from the current network, applies the request headers and
 * executes the request. getResponseData then decodes gzip or deflate and copies the body in
 * fixed-size chunks. The fields response, currentRequest, inprogress and cancelFlag hold one
 * request's state, and cancel() from another thread only raises cancelFlag, which the read loop
 * polls. Traffic figures are gathered around each request when FrameworkService asks for
 * statistics, and globalSetContext must be called first or no proxy is ever used.
 */
package com.evrovan.map.mobile.engine.framework;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class HttpClient {
	// NOTE: static data member
	public static final int HTTPCLIENTERROR_SUCCESS = 0;
	/**
	 * Status codes returned by syncGetData and syncPostData; success is zero and every failure is
	 * a distinct positive value.
	 */
	public static final int HTTPCLIENTERROR_CONNECTIONFAIL = 1;
	public static final int HTTPCLIENTERROR_TIMEOUT = 2;
	public static final int HTTPCLIENTERROR_CANCELED = 4;
	public static final int HTTPCLIENTERROR_BADURL = 5;
	public static final int HTTPCLIENTERROR_COMPRESS = 11;
	public static final int HTTPCLIENTERROR_UNKNOWN = 10;
	public static final int HTTPCLIENTERROR_WRONGSTATUS = 12;
	public static final int HTTPCLIENTERROR_RESOUCE = 13;
	public static final int HTTPCLIENTERROR_BADPARAM = 14;
	public static final int HTTPCLIENTERROR_IO = 15;
	
	private static final String tag = "SM.FRAMEWORK.HTTPCLIENT";
	
	/**
	 * Size of the single buffer used for each read call while copying the response body.
	 */
	private static final int HTTPCLIENTBUFFERSIZE = 32 * 1024; //NOTE: we can set a big size
	/**
	 * In seconds; Init applies it through setTimeOut as the socket read timeout.
	 */
	private static final int HTTPCLIENTTIMEOUT_DEFAULT = 30;
	
	static {
		try {
			// Runs once when the class is first initialized; a failure thrown as an Exception is
			// printed and the class still loads.
			System.loadLibrary("gnustl_shared");
			System.loadLibrary("map");
			System.loadLibrary("protobuf");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// NOTE: PRIVATE VARIABLE
    private DefaultHttpClient client;
    /**
     * Headers added through setRequestHeader, applied to every request and emptied by setURL.
     */
    private HashMap<String, String> requestHeaderSet;
    private HttpClientProgressDelegate progress_delegate = null;
    
    private String urlStr; // request url
    private double timeOut = HTTPCLIENTTIMEOUT_DEFAULT; // socket timeout in seconds
    /**
     * Result of the last sync call; statStart zeroes it and each sync method overwrites it.
     */
    private int ret = HTTPCLIENTERROR_SUCCESS; // to remember error
    /**
     * Start time of the current measured request; statDone subtracts it to get the elapsed
     * milliseconds.
     */
    private long startMS = System.currentTimeMillis();
    
    private HttpStatisticUnit statUnit = new HttpStatisticUnit();
    
    // NOTE: status variable
    private HttpRequestBase currentRequest = null;
    private HttpResponse response = null;
    
    private boolean inprogress = false;
    
    /**
     * Written only through setCancelFlag under cancelLock and read without the lock in the copy
     * loop, so volatile makes a cancel from another thread visible.
     */
    private volatile boolean cancelFlag = false;
    ReentrantLock cancelLock = new ReentrantLock();
    
    /**
     * Shared by every instance; while it is null globalGetProxy returns no proxy.
     */
    private static Context context = null;
    
    //-----------functions----------
    // private functions
	private void  Init(){
    	// construct client
        client = HttpClientUtils.getHttpClient();
        // Must follow the client assignment because setTimeOut writes into the client's
        // parameters.
        setTimeOut(HTTPCLIENTTIMEOUT_DEFAULT);
        // construct header set
        requestHeaderSet = new HashMap<String, String>();
    }
    
	private void applyRequestHeaders() {
		
		// Fixed headers are set first, so any user header with the same name (both names are in
		// the allowed table) replaces them, since setHeader overwrites.
		if (currentRequest != null) {// prepare to do request
			
			// 设置压缩传输请求头
			currentRequest.setHeader("Accept-Encoding", "gzip, deflate");
			
			// 设置Connection为keep-alive，服务器重用TCP链接
			currentRequest.setHeader("Connection","keep-alive");
			
			Iterator<Map.Entry<String, String>> iter = requestHeaderSet.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = (Map.Entry<String, String>) iter
						.next();
				String title = entry.getKey();
				String content = entry.getValue();
				currentRequest.setHeader(title, content);
				
				Log.d(tag, "applyed request header: " + title + " : " + content);
			}
		}
	}
	
	/**
	 * 读取响应数据并写入输出流
	 * */
    private int getResponseData (OutputStream outstream) {
    	// Reads the response entity, wraps it for the declared content encoding and copies it into
    	// outstream until end of stream or cancel, mapping failures to status codes.
    	InputStream oriInstream = null;
    	boolean hasCL = false;
    	
    	// 获取响应
        HttpEntity responseEntity = response.getEntity();
    	if (responseEntity == null) {
    		Log.e(tag, currentRequest.getMethod() + ": get entity failed!");
    		return HTTPCLIENTERROR_UNKNOWN;
    	}

        try {
            oriInstream = responseEntity.getContent();
        } catch (Exception e) {
            Log.e(tag, currentRequest.getMethod() + ": original instream get failed!");
            return HTTPCLIENTERROR_UNKNOWN;
        }

        InputStream instream = readStreamFactory(oriInstream);
        // A null here only comes from a failed GZIP header read; the raw stream is closed before
        // giving up.
        if (null == instream) {
            Log.e(tag, currentRequest.getMethod() + ": create instream failed!");
            try {
                oriInstream.close();
            } catch (IOException e) {
                Log.e(tag, currentRequest.getMethod() + ": close oriInstream failed!" + e.toString());
            }
            return HTTPCLIENTERROR_UNKNOWN;
        }
        // 下载数据
        byte[] buffer =new byte[HTTPCLIENTBUFFERSIZE];

        try {
        	int receivedBytes = 0;
        	
        	// hasCL is true when a Content-Length header is present; bytes are then counted by
        	// statDone from the header, so this method counts received bytes only when the header
        	// is absent, to avoid counting the body twice.
        	if (!(0 >= getResponseHeaderValue("Content-Length").length()))
    			hasCL = true;
        	
        	receivedBytes = instream.read(buffer);
        	if (!hasCL && receivedBytes > 0 && FrameworkService.needDoHttpStatistics() && statUnit != null)
        		statUnit.m_nDataSize += receivedBytes;
        	
			// read returns -1 at end of stream, ending the loop; a cancel stops it between chunks,
			// so at most one more chunk is written after cancel() is called.
			while (!cancelFlag && receivedBytes > 0) {
				Log.d(tag, currentRequest.getMethod() + " get byte: " + receivedBytes
						+ " currentRequest:" + currentRequest.hashCode());
				if (outstream != null) {
					outstream.write(buffer, 0, receivedBytes);
					// Progress is reported only when the total is known, so the delegate's byte
					// count and its expected total refer to the same undecoded body.
					if (progress_delegate != null
							&& -1 != responseExpectLength())
						progress_delegate.updateDownloadBytes(receivedBytes);
				}
				
				receivedBytes = instream.read(buffer);
				if (!hasCL && receivedBytes > 0 && FrameworkService.needDoHttpStatistics() && statUnit != null)
					statUnit.m_nDataSize += receivedBytes;
			}
			// Aborting marks the request, and the sync methods turn an aborted request into
			// HTTPCLIENTERROR_CANCELED even though this method returns success.
			if (cancelFlag) {
				Log.d(tag, currentRequest.getMethod()
						+ ": getResponseData canceled1!");

				// 取消时中止请求
				this.currentRequest.abort();
			}
        } catch(SocketException se) {
        	// A socket error during the read is treated as a cancel.
        	Log.d(tag, currentRequest.getMethod() + ": getResponseData canceled2!");
        	return HTTPCLIENTERROR_CANCELED;
        } catch(InterruptedIOException iioe) {
        	Log.d(tag, currentRequest.getMethod() + ": getResponseData time out!");
        	return HTTPCLIENTERROR_TIMEOUT;
        } catch(Throwable t) {
        	Log.d(tag, currentRequest.getMethod() + ": getResponseData got an throwable!" + t.toString());
        	return HTTPCLIENTERROR_IO;
        }
        finally {
        	
        	// The caller's stream is closed here on every path that reaches the copy loop,
        	// including read failures; the early returns above leave it open.
        	if (outstream != null) {
        		try {
        			outstream.flush();
        			outstream.close();
        		} catch (IOException ioe) {
        			Log.e(tag, currentRequest.getMethod() + ": flush or close outstream failed!");
        		}
        	}

        	try {
        		Log.d(tag, currentRequest.getMethod() + ": " + currentRequest.hashCode() + " trying to close oriInstream.");
        		// After a cancel the raw stream is left to the aborted request instead of being
        		// closed here.
        		if(!cancelFlag)
        			oriInstream.close();
        	}catch(IOException e) {
        		Log.e(tag, currentRequest.getMethod() + ": close oriInstream failed!" + e.toString());
        	}
        }
        
        Log.d(tag, "ended read response: " + currentRequest.hashCode());
        
        return HTTPCLIENTERROR_SUCCESS;
    }
	
	/**
	 * 全局获取当前是否需要使用代理访问，若需要返回对应调用的代理地址信息，为null则不需要代理
	 * 
	 */
	private static HttpHost globalGetProxy(){
		// Decides the proxy in this order: no context, a connected Wi-Fi network, no active
		// network, or no extra info on the active network each give null; known WAP access point
		// names give a fixed proxy host on port 80; anything else or any thrown error gives null.
		try{
			
			if (null == context) {
				Log.d(tag, "context is null, proxy set null!");
				return null;
			}
			
			// 首先判断wifi，若连上wifi，将代理置空
			ConnectivityManager CM = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo NF = CM.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			// Wi-Fi is checked before the active network, so Wi-Fi always bypasses the mobile
			// proxy even if mobile data is also up.
			if(NF != null && NF.isConnected()){
				Log.d(tag, "wifi connected, proxy set null.");
				return null;
			}

			// 获取当前active代理名称，若为空将代理置空
			NetworkInfo currentNF = CM.getActiveNetworkInfo(); 
			if (currentNF == null) {
				Log.d(tag, "no active network info get, proxy set null.");
				return null;
			}

			// The extra info of a mobile network is its access point name, which picks the proxy
			// below.
			String apn_type = currentNF.getExtraInfo();
			
			if (apn_type == null) {
				return null;
			}

			Log.d(tag, "global get proxy name: " + apn_type);
			
			// 根据具体的代理名称返回相应的代理地址
			if (apn_type.equals("cmwap") || apn_type.equals("3gwap") || apn_type.equals("uniwap")) {
				// Access point names that do not match any listed name, including the plain
				// net-type names, fall through to null.
				return new HttpHost("10.0.0.172", 80);
			} else if (apn_type.equals("ctwap")) {
				return new HttpHost("10.0.0.200", 80);
			} else if (apn_type.equals("uninet") || 
					apn_type.equals("3gnet") || 
					apn_type.equals("cmnet") || 
					apn_type.equals("ctnet")) {
				return null;
			}

			return null;
		}catch(Throwable t){
			Log.e(tag, "Info: something unexpected occured when getting network stat!");
		}

		return null;
	}
    
    private boolean isResponseContentEncoding () {
    	// True when the header exists with a non-empty value; an absent header and an empty one
    	// both read as "".
    	if (!getResponseHeaderValue("Content-Encoding").equals("")) {
    		return true;
    	}
    	return false;
    }
    
    private boolean isResponseTransferEncoding () {
    	if (!getResponseHeaderValue("Transfer-Encoding").equals("")) {
    		return true;
    	}
    	return false;
    }
    
    /**
     * Matching is exact and case-sensitive: "gzip" and "deflate" get a decoding wrapper, any other
     * value returns the stream unchanged. GZIPInputStream reads the gzip header in its
     * constructor, so a bad header yields null here.
     */
    private InputStream readStreamFactory(InputStream instream) {
        String Encoding = getResponseHeaderValue("Content-Encoding");
        Log.d(tag, "instream factory, content encoding: " + Encoding);

        if (Encoding.equals("gzip")) {
            try {
                Log.d(tag, "creating GZIP inputstream.");
                instream = new GZIPInputStream(instream);
            } catch (IOException ioe) {
                Log.d(tag, "error: create GZIP inputstream failed!");
                instream = null;
            }
        } else if (Encoding.equals("deflate")) {
            instream = new InflaterInputStream(instream);
        }

        return instream;
    }
    
    private long responseExpectLength() {
    	// Encoded or chunked bodies report -1 because the bytes read after decoding will not match
    	// the header. Example: plain Content-Length "2048" gives 2048, while "0" or a missing
    	// header gives -1.
    	if (isResponseTransferEncoding() || isResponseContentEncoding()) {
    		return -1;
    	} else {
    		String lengthValue = getResponseHeaderValue("Content-Length");
    		if (lengthValue.length() == 0) {
    			return -1;
    		}
    		long conetentLength = Long.parseLong(lengthValue);
    		if (conetentLength <= 0) {
    			return -1;
    		} else {
    			return conetentLength;
    		}
    	}
    }
    
    /**
     * Drops the previous request and response so getResponseCode and header lookups read as empty
     * until the new request executes.
     */
    private void reset(){
    	response = null;
    	currentRequest = null;
    	if(FrameworkService.needDoHttpStatistics() && statUnit != null)
    		statUnit.resetStatistic();

		setCancelFlag(false);
    }
    
    // transfer senconds to miliseconds
    private double secToMSec(double t) {
    	// Example: 30 seconds becomes 30000.0 milliseconds.
    	return t*1000;
    }
    
    private void setCancelFlag(boolean b) {
		// lock
    	cancelLock.lock();
		this.cancelFlag = b;
		// unlock
		cancelLock.unlock();
	}
    
    // 启动请求，并且处理响应数据
    private int startSyncRequest (final OutputStream outstream) {
    	// 全局获取当前是否需要使用代理访问
    	HttpHost proxy = globalGetProxy();
    	// The proxy is written into the client's shared parameters on each request; a null value
    	// replaces any proxy set by an earlier request.
    	client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
    	
    	// 设置请求头
        applyRequestHeaders();

        Log.d(tag, "starting execute request: " + currentRequest.hashCode() + ", url: " + urlStr);
        try {
			// Timeouts and aborts are told apart by exception type; anything not listed becomes
			// HTTPCLIENTERROR_UNKNOWN with response still null.
			response = client.execute(currentRequest);
        } catch (ConnectTimeoutException cte) {
        	Log.d(tag, currentRequest.getMethod() + ": execute request connect timeout!");
        	return HTTPCLIENTERROR_TIMEOUT;
        } catch (SocketTimeoutException ste) {
        	Log.d(tag, currentRequest.getMethod() + ": execute request socket timeout!");
        	return HTTPCLIENTERROR_TIMEOUT;
        } catch (InterruptedIOException iioe) {
        	Log.d(tag, currentRequest.getMethod() + ": execute request interrupted by abort!");
        	return HTTPCLIENTERROR_CANCELED;
        } catch (Throwable t) {
        	Log.d(tag, currentRequest.getMethod() + ": execute request got an throwable!" + t.toString());
        	return HTTPCLIENTERROR_UNKNOWN;
        }
        
        if (isResponseTransferEncoding()) {
			Log.w(tag, "response CHUNK mode!!!! url:" + urlStr);
		}
        
        if (progress_delegate != null) {
        	// Called before any body is read, and it may pass -1 when the length is unknown.
        	progress_delegate.expectTotalLength(responseExpectLength());
        }
        
        Log.d(tag, "starting read response: " + currentRequest.hashCode());
        // 读取响应数据，里面包含是否zip压缩判断
        return getResponseData(outstream);
    }
    
    // statistics
    private void statStart() {
    	// Estimates request bytes as URL length plus a fixed 140 for the usual header lines.
    	// Example: a 60-character URL starts the count at 200.
    	startMS = System.currentTimeMillis();
    	ret = 0;
    	statUnit.resetStatistic();
    	
    	statUnit.m_urlStr = urlStr;
    	
    	statUnit.m_nDataSize += urlStr.length(); // reqeust line
    	statUnit.m_nDataSize += 140; // header host + "User-Agent: XXXX(XXXX)" \r\n
    									// Accept-Encoding: XXXXXXXXX\r\n
    									// Accept: */*\r\n
    									// Connection: keep-alive\r\n
    									// total
    }
    
    private void statDone() {
    	// Adds 15 for the status line plus the reason phrase, then name plus value plus 4 for each
    	// header, then the declared Content-Length. Example: reason "OK" and one header "Date"
    	// with a 29-character value add 15+2+4+29+4 = 54 before the body length.
    	statUnit.m_lUsedMs = System.currentTimeMillis() - startMS;
    	
    	if (response != null) {
    		statUnit.m_nDataSize += 15; // status line
    		statUnit.m_nDataSize += response.getStatusLine().getReasonPhrase().length();
    		
    		for (Header header : response.getAllHeaders()) {
    			statUnit.m_nDataSize += header.getName().length();
    			statUnit.m_nDataSize += header.getValue().length();
    			statUnit.m_nDataSize += 4; // ": " and line end \r\n
    		}
    		String responseLength = getResponseHeaderValue("Content-Length");
    		if(responseLength.length() > 0){
    			statUnit.m_nDataSize += Integer.parseInt(responseLength);
    			Log.d(tag, "convert to int: " + Integer.parseInt(responseLength));
    		}else{
    			Log.w(tag, "got an response CHUNCK mode!!!! url:" + urlStr);
    		}
    	}
    		
    	try{
    		// Reporting errors that are thrown as Exceptions are ignored so statistics never
    		// change the request's result.
    		FrameworkService.trafficStatisticsReport(statUnit);
    	}catch(Exception e){
    	}
    }
    
    //---------------public functions-------
    public HttpClient() {
    	super();
    	Init();
    }
    
    /**
     * Initializes the client and header set, then stores the URL so a sync call can run without
     * setURL.
     */
    public HttpClient(String initUrl, String defaultModuleName) {
    	Init();
    	urlStr = initUrl;
    }
    
    public void destroy() {
    	
    }
    
    /**
     * Only raises the flag while a request is running; the thread doing the request notices it in
     * the read loop and aborts there.
     */
    public void cancel() {
		if (inprogress && currentRequest != null) {
			setCancelFlag(true);
			Log.d(tag, "cancel on request: " + currentRequest.hashCode()
					+ "done!");
		}
	}
    
    /**
     * Posts the whole input stream as the body; instream is checked first, so a null body returns
     * HTTPCLIENTERROR_BADPARAM even during another request.
     */
    public int syncPostData (final InputStream instream, final OutputStream outstream) {
    	// 若无输入，直接返回BADPARAM
    	if (null == instream) {
    		return HTTPCLIENTERROR_BADPARAM;
    	}
    	
    	if (inprogress) {
    		return HTTPCLIENTERROR_WRONGSTATUS;
    	}

    	// 初始化动作
    	inprogress = true;
        reset();
	
        // set url
        HttpPost postRequest = new HttpPost();
        try {
        	postRequest.setURI(new URI(urlStr));
        } catch (URISyntaxException urie) {
        	inprogress = false;
        	return HTTPCLIENTERROR_BADURL;
        }
        
        // set body
        int contentLength = -1;
        try {
        	// available() is used as the body length. Example: a 500-byte in-memory stream is sent
        	// with a fixed length of 500, while a stream reporting 0 is sent chunked with length
        	// -1.
        	contentLength =  instream.available();
        } catch (IOException ioe) {
        	Log.e(tag, "Posting a InputStream call available got an exception!");
        	inprogress = false;
        	return HTTPCLIENTERROR_IO;
        }
        Log.d(tag, "post total length: " + contentLength);
        if (contentLength <= 0) {
        	Log.w(tag, "Posting a InputStream with CHUNK mode!!!! url:" + urlStr);
        }
        InputStreamEntity requestEntity = new InputStreamEntity(instream, contentLength > 0?contentLength:-1);
        boolean isChunked = (contentLength > 0?false:true);
        requestEntity.setChunked(isChunked);
        
        postRequest.setEntity(requestEntity);
        
        if(FrameworkService.needDoHttpStatistics() && statUnit != null)
        	statStart();
        currentRequest = postRequest;
        // inprogress is cleared only after the request finishes, so a second call from another
        // thread meanwhile gets HTTPCLIENTERROR_WRONGSTATUS.
        ret = startSyncRequest(outstream);
        inprogress = false;

		// An aborted request overrides whatever code startSyncRequest returned.
		if (currentRequest.isAborted()) {
			ret = HTTPCLIENTERROR_CANCELED;
		}
        
        if(FrameworkService.needDoHttpStatistics() && statUnit != null) {
        	// Adds the body length plus one; for a chunked body the -1 length makes this add
        	// nothing.
        	statUnit.m_nDataSize = statUnit.m_nDataSize + contentLength + 1;
        	statDone();
        }
        
        return ret;
    }
    
    /**
     * Same flow as syncPostData without a body; the URL must already be set, and an unparsable one
     * returns HTTPCLIENTERROR_BADURL.
     */
    public int syncGetData (final OutputStream outstream) {
    	if (inprogress) {
    		return HTTPCLIENTERROR_WRONGSTATUS;
    	}
    	// 初始化
    	inprogress = true;
        reset();
        
        HttpGet getRequest = new HttpGet();
        try {
			getRequest.setURI(new URI(urlStr));
		} catch (URISyntaxException e) {
			inprogress = false;
			return HTTPCLIENTERROR_BADURL;
		}
		
        if(FrameworkService.needDoHttpStatistics() && statUnit != null)
        	statStart();
        currentRequest = getRequest;
        ret = startSyncRequest(outstream);
        inprogress = false;

		if (currentRequest.isAborted()) {
			ret = HTTPCLIENTERROR_CANCELED;
		}
		
        if(FrameworkService.needDoHttpStatistics() && statUnit != null)
        	statDone();
        
        return ret;
    }
    
    public int getResponseCode () {
    	// Returns -1 before any request, after reset, and when execution failed without a
    	// response.
    	if (response == null ) {
    		return -1;
    	} else {
    		return response.getStatusLine().getStatusCode();
    	}
    }
    
    /**
     * Returns the first header with this name, or "" when there is no response or no such header;
     * callers compare against "" rather than null.
     */
    public String getResponseHeaderValue (String key) {
    	if (response == null ) {
    		return "";
    	} else {
    		Header header = response.getFirstHeader(key);
    		if (header == null)
    			return "";
    		else
        		return header.getValue();
    	}
    }
    
    public double getTimeOut() {
        return timeOut;
    }
    
    public void changeModFunc (String module, String func) {
    }
    
    public void setProgressDelegate (HttpClientProgressDelegate delegate) {
    	this.progress_delegate = delegate;
    }
    
    
    /**
     * Header names accepted by setRequestHeader; matching is exact and case-sensitive, so
     * "content-type" is rejected.
     */
    static String[] wellKnownHttpRequesterHeaderNameTable = {
	    "Content-Type",
	    "Content-Length",
	    "Content-MD5",
	    "Accept-Datetime",
	    "Connection",
	    "Date",
	    "MIME-Version",
	    "Trailer",
	    "Transfer-Encoding",
	    "Upgrade",
	    "Via",
	    "Cache-Control",
	    "Pragma",
	    "Client-IP",
	    "From",
	    "Host",
	    "Referer",
	    "UA-Color",
	    "UA-CPU",
	    "UA-Disp",
	    "UA-OS",
	    "UA-Pixels",
	    "User-Agent",
	    "Accept",
	    "Accept-Charset",
	    "Accept-Encoding",
	    "Accept-Language",
	    "TE",
	    "Expect",
	    "If-Match",
	    "If-Modified-Since",
	    "If-None-Match",
	    "If-Range",
	    "If-Unmodified-Since",
	    "Range",
	    "Authorization",
	    "Cookie",
	    "Cookie2",
	    "Max-Forwards",
	    "Proxy-Authorization",
	    "Proxy-Connection",
	    "Warning",
	    "Origin",
    };
    
    /**
     * Names not in the table are logged and dropped; setting an accepted name twice keeps the last
     * value.
     */
    public void setRequestHeader (String key, String value) {
    	boolean foundFlag = false;
    	
    	for (int i = 0; i < wellKnownHttpRequesterHeaderNameTable.length; i++) {
    		if (key.equals(wellKnownHttpRequesterHeaderNameTable[i])) {
    			foundFlag = true;
    			
    			break;
    		}
    	}
    	
    	if (foundFlag) {
    		if (requestHeaderSet == null) {
    			requestHeaderSet = new HashMap<String, String>();
    		}
    		
    		requestHeaderSet.put(key, value);
    	} else {
    		Log.e(tag, "Set UNKNOWN request header: " + key + ":" + value);
    	}
    }
    
    /**
     * The connect timeout is always 10 seconds; only the socket read timeout follows the argument.
     * Example: 2.5 gives 2500 ms, the fraction surviving because conversion happens before the int
     * cast.
     */
    public void setTimeOut(double time) {
    	timeOut = time;
    	HttpConnectionParams.setConnectionTimeout(client.getParams(), (int)secToMSec(10));
    	HttpConnectionParams.setSoTimeout(client.getParams(), (int)secToMSec(timeOut));
    }
    
    @SuppressWarnings("deprecation")
	public void setURL(String url) {
        // Changing the URL removes every custom header, so headers must be set after setURL.
        urlStr = url;
        
        // clear headers
        if (requestHeaderSet != null) {
        	requestHeaderSet.clear();
        }
    }
    
    /**
     * Stored statically and used only for proxy detection by every instance.
     */
    public static void globalSetContext(Context ctx){
    	context = ctx;
    }

}
