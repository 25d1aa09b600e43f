/*
 * Maps each key to a growing list of values on top of a ConcurrentHashMap so several threads can
 * add values at once. put creates a key's list on first use and appends under that list's own
 * lock. The read methods copy keys or values into new HashSets, so duplicates collapse and callers
 * never get the live lists.
 */
package com.cyvaza.date.utils;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 基于ConcurrentHashMap的多值Map
 */
public class ConcurrentListMultimap<T, J> {
    protected ConcurrentHashMap<T, LinkedList<J>> map = new ConcurrentHashMap<T, LinkedList<J>>();

    public Set<T> keys() {
        return new HashSet<T>(map.keySet());
    }

    public Set<J> getValues(T key) {
        List<J> values = map.get(key);
        if (values != null) {
            return new HashSet<J>(values);
        } else {
            // An unknown key yields null, not an empty set.
            return null;
        }
    }

    public boolean contains(T key, J value) {
        return containsEntry(key, value);
    }

    public boolean containsEntry(T key, J value) {
        LinkedList<J> values = map.get(key);
        return (values != null) ? values.contains(value) : false;
    }

    public Set<Set<J>> allValueSets() {
        HashSet<Set<J>> results = new HashSet<Set<J>>();
        for (List<J> values : this.map.values()) {
            results.add(new HashSet<J>(values));
        }
        return results;
    }

    public void put(T key, J value) {
        LinkedList<J> values = map.get(key);
        // Locking is skipped when the key already has a list; otherwise putIfAbsent returns any
        // list another thread stored first, so racing callers end up appending to the same list.
        if (values == null) {
            synchronized (map) {
                LinkedList<J> created = new LinkedList<J>();
                values = map.putIfAbsent(key, created);
                if (values == null) {
                    values = created;
                }
            }
        }
        synchronized (values) {
            values.add(value);
        }
    }
}
