/*
 * Holds a url, key and title set through setters; only the url can be read back.
 */
package com.cyvaza.date.service.file;

public class CacheItem {
	protected String url ;
	protected String key ;
	protected String title ;
	
	public void setKey(String key) {
		this.key = key;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getUrl()  {
		return url;
	}
}
