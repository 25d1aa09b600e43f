/*
 * Serializable record of one file: a name of type T, a length and a time.
 */
package com.cyvaza.date.service.file;

import java.io.Serializable;

public class DataRecord<T> implements Serializable
{		
	private static final long serialVersionUID = -2091276068308555819L;
	
	public T fileName ;
	public Long fileLength ;
	
	// 文件的修改时间
	public Long time ; 
}
