/*
 * The snapshot FileCacheManager writes and reads back: the file records plus the cached byte
 * total.
 */
package com.cyvaza.date.service.file;

import java.io.Serializable;
import java.util.List;

public class FileSerialInfo implements Serializable {
	
	private static final long serialVersionUID = 
		-653618247875550322L ;

	// 记录所有文件的文件名和文件大小
	public List<DataRecord<String>> fileList ;
	
	// 记录已经缓存在出的文件大小
	public long cachedSize ;
}
