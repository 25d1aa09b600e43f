package com.cyvaza.date.service.http;

import java.io.InputStream;
import java.util.Map;

/**
 * Requests can be withdrawn either by the id passed to cancelRequest or by listener, and shutdown
 * releases the engine's connections and resources.
 */
public interface HttpEngine {

	/**
	 * 向服务器发送请求
	 * 
	 * @param callback
	 *            响应的监听
	 * @param paramNames
	 *            请求参数的名称列表(包含文件和文字参数)
	 * @param filePathOn
	 *            上传的文件路径
	 * @param relativeFileName
	 *            文件服务器相对路径, 取新的文件名称
	 * @param mimeType
	 *            文件类型
	 * 
	 */
	public Object uploadFile(final ResponseListener callback, final String[] paramNames, final String filePathOn,
			final String relativeFileName, final String mimeType);

	/**
	 * uploadFile under the names other callers use: {path, params}, requestType, serverType, method.
	 */
	public default Object request(ResponseListener callback, String[] paramNames, String requestType,
			String serverType, String method) {
		return uploadFile(callback, paramNames, requestType, serverType, method);
	}

	public default Object sendRequest(ResponseListener callback, String[] paramNames, String requestType,
			String serverType, String method) {
		return uploadFile(callback, paramNames, requestType, serverType, method);
	}

	/**
	 * 向服务器发送文件流
	 * 
	 * @param paramNames
	 *            请求参数的名称列表(包含文件和文字参数)
	 * @param stream
	 *            上传的文件流
	 * @param relativeFileName
	 *            文件服务器相对路径, 取新的文件名称
	 * @param mimeType
	 *            文件类型
	 * 
	 */
	public Object uploadStream(ResponseListener callback, final String[] paramNames, final InputStream stream,
			final String relativeFileName, final String mimeType);

	/**
	 * 向服务器发送请求
	 * 
	 * @param url
	 *            地址
	 * @param params
	 *            请求参数(包含文件和文字参数)
	 * @param charset
	 *            请求对象的编码
	 * @return 返回服务端处理后的结果
	 */
	public Object requestWithParams(ResponseListener callback, final String url, final Map<String, String> params,
			final String charset, String method, final String dateFormat);

	/**
	 * 取得超时时间
	 * 
	 */
	public int getTimeout();

	/**
	 * 取得基本Url
	 * 
	 */
	public String getBaseUrl();

	/**
	 * 关闭连接, 释放资源.
	 * 
	 */
	void shutdown();

	/**
	 * 重新设置
	 */
	public void reset();

	/**
	 * 取消请求.
	 * 
	 * @param requestId
	 */
	public void cancelRequest(Object requestId);

	/**
	 * 按照Listener取消请求
	 * 
	 */
	public void cancelByListener(ResponseListener listener);

	/**
	 * Unlike the other send methods, this takes no listener and returns the response as raw bytes.
	 */
	public byte[] sendRequest(LoginRequest loginRequest);
}
