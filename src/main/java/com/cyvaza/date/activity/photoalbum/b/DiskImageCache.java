/*
 * Sets up a disk image cache over one directory and holds its settings: a byte limit, an entry
 * limit, a JPEG format at quality 70, a buffer size and running counters. The cache is built only
 * through open, which first makes the directory if needed. It then returns null, rather than
 * throwing, unless the path ends up a writable directory. getCacheFile separately builds a path
 * under the app's cache directory.
 */
package com.cyvaza.date.activity.photoalbum.b;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DiskImageCache {

	/**
	 * The 5242880-byte default (5 MiB) is always replaced by the constructor's argument.
	 */
	private long maxSize = 5242880L;
	private final int maxEntries = 64;
	private final File directory;
	private int currentSize = 0;
	private int entryCount = 0;
	private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
	private int compressQuality = 70;
	private final int bufferSize = 4096;

	/**
	 * The third LinkedHashMap argument true makes iteration follow access order, so the least
	 * recently read key comes first. The wrapper synchronizes single calls only.
	 */
	private final Map<String, String> entries = Collections
			.synchronizedMap(new LinkedHashMap<String, String>(32, 0.75F, true));
	private static final FilenameFilter cacheFileFilter = new CacheFileFilter();

	private DiskImageCache(File directory, long maxSize) {
		this.directory = directory;
		this.maxSize = maxSize;
	}

	/**
	 * mkdir creates only the last path segment, so a missing parent leaves the directory absent
	 * and open returns null.
	 */
	public static DiskImageCache open(Context context, File directory, long maxSize) {
		if (!directory.exists()) {
			directory.mkdir();
		}

		return directory.isDirectory() && directory.canWrite() ? new DiskImageCache(directory,
				maxSize) : null;
	}

	/**
	 * Only joins the name onto the app cache directory; the file is neither created nor checked.
	 */
	public static File getCacheFile(Context context, String name) {
		String cachePath = context.getCacheDir().getPath();
		File file = new File(cachePath + File.separator + name);
		return file;
	}
}
