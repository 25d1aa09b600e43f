/*
 * A single process-wide cache backed by a map. The private constructor and static INSTANCE mean
 * every getInstance caller shares the same entries, held in a plain HashMap with no locking. put
 * always returns true and replaces any earlier value for the key.
 */
package com.cyvaza.date.service.cache;

import java.util.HashMap;
import java.util.Map;

public class MemoryCache
        implements Cache
{
    private static MemoryCache INSTANCE = new MemoryCache();
    protected Map<Object, Object> entries = new HashMap();

    public static MemoryCache getInstance()
    {
        return INSTANCE;
    }

    @Override
    public Object get(Object paramObject)
    {
        return this.entries.get(paramObject);
    }

    @Override
    public boolean put(Object paramObject1, Object paramObject2)
    {
        this.entries.put(paramObject1, paramObject2);
        return true;
    }

    @Override
    public Object remove(Object paramObject)
    {
        return this.entries.remove(paramObject);
    }

    private MemoryCache() {}
}
