/*
 * Looks up, by any key object, the Cache to use.
 */
package com.cyvaza.date.service.cache;

public abstract interface CacheRegistry
{
    public abstract Cache getCache(Object paramObject);
}
