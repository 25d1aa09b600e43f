/*
 * Serializable holder for one cache size total, kept in a public field.
 */
package com.cyvaza.date.service.file;

import java.io.Serializable;

public class CacheSizeRecord implements Serializable {

	private static final long serialVersionUID = 
		-763618247875550322L ;

	public long cacheSize;
}
