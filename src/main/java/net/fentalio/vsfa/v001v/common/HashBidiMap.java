/*
 * A two-way map that keeps a key-to-value HashMap and a value-to-key HashMap in step, so both
 * lookup directions take one hash lookup. Only put changes the contents.
 */
package net.fentalio.vsfa.v001v.common;

import java.util.HashMap;
import java.util.Map;

public class HashBidiMap<K,V>
{
    private final Map<K, V> mKeyAndValueMap = new HashMap<>();
    private final Map<V, K> mValueAndKeyMap = new HashMap<>();

    public boolean containsKey(K key)
    {
        return mKeyAndValueMap.containsKey(key);
    }

    public boolean containsValue(V value)
    {
        return mKeyAndValueMap.containsValue(value);
    }

    public K getKeyByValue(V value)
    {
        return mValueAndKeyMap.get(value);
    }

    public V getValueByKey(K key)
    {
        return mKeyAndValueMap.get(key);
    }

    public boolean isEmpty()
    {
        return mKeyAndValueMap.isEmpty();
    }

    public void put(K key, V value)
    {
        // When a key is re-put, its old value's reverse entry is dropped first, so getKeyByValue
        // no longer returns this key for the replaced value.
        if (mKeyAndValueMap.containsKey(key)) mValueAndKeyMap.remove(mKeyAndValueMap.get(key));
        mKeyAndValueMap.put(key,value);
        mValueAndKeyMap.put(value,key);
    }

    public int size()
    {
        return mKeyAndValueMap.size();
    }
}
