package com.cyvaza.date.service.http;

/*
 * @about Http响应监听接口
 */
public interface ResponseListener {

	/**
	 * 解析应答数据
	 * 
	 * @param data
	 * @param url
	 */
	public void onReponse(Object data, String url);
}
