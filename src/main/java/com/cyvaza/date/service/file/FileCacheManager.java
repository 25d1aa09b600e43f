/*
 * Tracks cached files and their combined size, and persists both through the file store under one
 * key. load must run before removeFile or save, because it sets serialInfo, fileList and totalSize
 * from the stored FileSerialInfo, or from empty values when nothing is stored. addFileSize sums
 * byte counts per name in recordMap, which is never written out. removeFile drops a matching entry
 * from fileList, subtracts its length from totalSize and writes the whole state back through save.
 */
package com.cyvaza.date.service.file;

import android.content.Context;

import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileCacheManager{
	public Context context ;
	
	protected List<DataRecord<String>> fileList ;
	protected volatile long totalSize ;
	/**
	 * Set only by load; later size changes go to totalSize.
	 */
	protected long cachedSize ;
	protected FileSerialInfo serialInfo ;
	protected LogSink logger = LoggerFactory.getLogger(FileCacheManager.class) ;
	
	protected String serialInfoKey = "fileSeiralInfo" ;
	protected Map<String, DataRecord<String>> recordMap = 
		new ConcurrentHashMap<String, DataRecord<String>>() ;
	
	public void load() {
		// 加载出来缓存文件的总大小
		serialInfo = 
			(FileSerialInfo)ServiceManager.getInstance(
					context).getFileStore().readObject(serialInfoKey) ;
		
		if (serialInfo == null)
			serialInfo = new FileSerialInfo() ;
		
		cachedSize = serialInfo.cachedSize ;
		totalSize = cachedSize ;
		
		fileList = serialInfo.fileList ;		
		if (fileList == null) 
			fileList = new ArrayList<DataRecord<String>>() ;
	}
	
	public void removeFromMap(String fileName)
	{
		recordMap.remove(fileName) ;
	}
	
	public void addFileSize(String fileName, long fileSize)
	{
		DataRecord<String> dr = recordMap.get(fileName) ;
		if (dr == null)
		{
			dr = new DataRecord<String>() ;
			dr.fileName = fileName ;
			recordMap.put(fileName, dr) ;
		}
		
		// The first call sets the length and later calls add to it, so 100 then 50 gives 150.
		if (dr.fileLength == null)
			dr.fileLength = fileSize ;
		else
			dr.fileLength += fileSize ;
	}
	
	/**
	 * Fails with a NullPointerException if load has not set serialInfo; a write failure is only
	 * logged, so the in-memory state and the stored state can differ.
	 */
	protected synchronized void save()
	{		
		serialInfo.fileList = fileList ;
		serialInfo.cachedSize = totalSize ;
		
		try
		{
			ServiceManager.getInstance(context).getFileStore().writeObject(
					serialInfo, serialInfoKey) ;
		}
		catch (IOException e) {
			logger.error("Failed to write cache info", e) ;
		}
	}
	
	// 清除缓存
	public void removeFile(String url) {
		for (DataRecord<String> record : fileList) {
			// Names are compared ignoring case, so "A.jpg" matches "a.jpg".
			if (!record.fileName.equalsIgnoreCase(url))
				continue ;
			
			// The loop has to end right after this removal, because iterating on would throw
			// ConcurrentModificationException.
			fileList.remove(record) ;
			if (record.fileLength != null)
				totalSize -= record.fileLength ;
			
			save() ;
			break ;
		}
	} 
}
