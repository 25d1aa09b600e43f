/*
 * Hands out a Cache per key and remembers each one in a concurrent map. The second lookup under
 * the lock stops two threads from registering the same key twice.
 */
package com.cyvaza.date.service.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConcurrentCacheRegistry
        implements CacheRegistry
{
    protected Map<Object, Cache> caches = new ConcurrentHashMap();

    @Override
    public Cache getCache(Object paramObject)
    {
        // ConcurrentHashMap rejects null keys, so getCache(null) throws NullPointerException.
        Cache localCache = this.caches.get(paramObject);
        if (localCache == null) {
            synchronized (this.caches)
            {
                localCache = this.caches.get(paramObject);
                if (localCache == null)
                {
                    // every key is mapped to the shared MemoryCache instance
                    localCache = MemoryCache.getInstance();
                    this.caches.put(paramObject, localCache);
                }
            }
        }
        return localCache;
    }
}
