package com.cyvaza.date.service.file;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.utils.CommonUtils2;
import com.cyvaza.date.utils.Md5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;

/**
 * 文件存储: the app's directory (named by files/file_store.xml, on the SD card when one is
 * mounted), the cache of downloaded streams kept by url, and a store of serialized objects.
 */
public class FileManager {

	public static boolean storageReset;

	public LogSink logger = LoggerFactory.getLogger(FileManager.class);
	public StorageWatcher storageWatcher = new StorageWatcher();

	protected Context context;
	protected String rootName = "cyvazaQDate";
	protected String directory;
	protected StorageResetReceiver storageResetReceiver = new StorageResetReceiver(this);

	public void init(Context context) {
		this.context = context.getApplicationContext();
		try {
			Node root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File(CommonUtils2.getFilePath("file_store.xml", this.context)))
					.getElementsByTagName("root").item(0);
			if (root != null && root.getTextContent().trim().length() > 0)
				rootName = root.getTextContent().trim();
		} catch (Exception e) {
			logger.warn("file_store.xml not read, using " + rootName);
		}
		reset();
		storageWatcher.start();
	}

	/**
	 * Picks the directory again, for when the SD card comes or goes.
	 */
	public synchronized void reset() {
		File base = StorageUtils.isExternalStorageMounted() ? Environment.getExternalStorageDirectory()
				: context.getFilesDir();
		directory = new File(base, rootName).getPath() + File.separator;
		new File(getCacheDir()).mkdirs();
		new File(getAudioDir()).mkdirs();
		new File(getObjectDir()).mkdirs();
	}

	/** The app's directory, ending with a separator. */
	public String getDirectory() {
		return directory;
	}

	/** The directory recorded audio goes to; file names are appended to it. */
	public String getAudioDir() {
		return directory + "audio" + File.separator;
	}

	protected String getCacheDir() {
		return directory + "cache" + File.separator;
	}

	protected String getObjectDir() {
		return context.getFilesDir().getPath() + File.separator + "objects" + File.separator;
	}

	protected File cacheFile(String url) {
		return new File(getCacheDir(), Md5Util.md5(url));
	}

	/**
	 * The cached copy of what was downloaded from url, or null when there is none.
	 */
	public InputStream getInputStream(String url, ResultCallback callback) {
		File file = cacheFile(url);
		if (!file.isFile())
			return null;
		try {
			return new FileInputStream(file);
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	/**
	 * Stores the bytes downloaded from url in the stream cache.
	 */
	public void putStream(String url, byte[] data) throws IOException {
		File file = cacheFile(url);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	public Object readObject(String key) {
		File file = new File(getObjectDir(), key);
		if (!file.isFile())
			return null;
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			return in.readObject();
		} catch (Exception e) {
			logger.error("read object " + key, e);
			return null;
		} finally {
			CommonUtils2.closeQuietly(in);
		}
	}

	public void writeObject(Serializable object, String key) throws IOException {
		new File(getObjectDir()).mkdirs();
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(getObjectDir(), key)));
		try {
			out.writeObject(object);
		} finally {
			out.close();
		}
	}

	/**
	 * The daily cleanup: empties the stream cache and drops the download temp file.
	 */
	public synchronized void removeFiles() {
		File[] files = new File(getCacheDir()).listFiles();
		if (files != null) {
			for (File file : files)
				file.delete();
		}
		new File(directory + "temp").delete();
		logger.debug("cache files removed");
	}

	/**
	 * Watches the storage the directory is on: start() (re)registers the receiver that resets the
	 * directory when the SD card is mounted or removed.
	 */
	public class StorageWatcher {
		protected boolean registered;

		public synchronized void start() {
			if (registered) {
				try {
					context.unregisterReceiver(storageResetReceiver);
				} catch (IllegalArgumentException e) {
					// not registered any more
				}
			}
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
			filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			filter.addAction(Intent.ACTION_MEDIA_REMOVED);
			filter.addDataScheme("file");
			context.registerReceiver(storageResetReceiver, filter);
			registered = true;
		}
	}
}
