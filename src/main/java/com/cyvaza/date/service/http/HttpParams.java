package com.cyvaza.date.service.http;

import java.io.InputStream;

/**
 * 保存Http请求数据的内部类
 *
 */
class HttpParams {

	/**
	 * 多文件上传参数名称列表
	 */
	public String[] paramNames;
	/**
	 * 请求方式, post或get
	 */
	public String method;
	/**
	 * 上传文件的全路径
	 */
	public String filePath;
	/**
	 * 请求的文件名
	 */
	public String fileName;
	/**
	 * fileStream 数据流
	 */
	public InputStream fileStream;
	/**
	 * MIME type
	 */
	public String mimeType;
	/**
	 * 请求的Url
	 */
	public String requestUrl;

}
