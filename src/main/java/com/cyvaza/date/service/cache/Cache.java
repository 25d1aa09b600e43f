/*
 * Minimal key/value store contract: put a value, remove by key, look up by key.
 */
package com.cyvaza.date.service.cache;

public abstract interface Cache
{
    public abstract boolean put(Object paramObject1, Object paramObject2);

    public abstract Object remove(Object paramObject);

    public abstract Object get(Object paramObject);
}
