package com.cyvaza.date.utils;

/**
 * 最多保留64项的 LRU 缓存
 */
public class LruCache<K, V> extends android.util.LruCache<K, V> {

	public LruCache() {
		super(64);
	}
}
