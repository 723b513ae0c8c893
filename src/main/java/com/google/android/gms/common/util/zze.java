/*
 * Builds small unmodifiable maps and sets, either from fixed argument lists or from a varargs
 * array. Each path gets a fresh backing collection from zzh or zzg, sized to the number of
 * entries, fills it, and wraps it with Collections.unmodifiableMap or unmodifiableSet so callers
 * cannot change the result. Under the Map and Set contracts, duplicate keys or elements collapse,
 * so the result can hold fewer entries than were passed.
 */
package com.google.android.gms.common.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import unnamed.SmallMap;
import unnamed.SmallSet;

public final class zze {
    /**
     * Puts three key/value pairs in argument order. Under the Map contract a repeated key keeps
     * the value put last, so zza("a", 1, "b", 2, "a", 3) maps "a" to 3 and holds two entries.
     */
    public static <K, V> Map<K, V> zza(K k, V v, K k2, V v2, K k3, V v3) {
        Map map = zzh(3, false);
        map.put(k, v);
        map.put(k2, v2);
        map.put(k3, v3);
        return Collections.unmodifiableMap(map);
    }

    /**
     * Same as the three-pair version but with six pairs in a map sized for six.
     */
    public static <K, V> Map<K, V> zza(K k, V v, K k2, V v2, K k3, V v3, K k4, V v4, K k5, V v5, K k6, V v6) {
        Map map = zzh(6, false);
        map.put(k, v);
        map.put(k2, v2);
        map.put(k3, v3);
        map.put(k4, v4);
        map.put(k5, v5);
        map.put(k6, v6);
        return Collections.unmodifiableMap(map);
    }

    /**
     * A repeated element adds nothing, so zza(x, x, y) yields a two-element set.
     */
    public static <T> Set<T> zza(T obj, T obj2, T obj3) {
        Set set = zzg(3, false);
        set.add(obj);
        set.add(obj2);
        set.add(obj3);
        return Collections.unmodifiableSet(set);
    }

    // Small collections use the compact set, larger ones a HashSet sized exactly.
    private static <T> Set<T> zzg(int size, boolean unused) {
        // The bound is inclusive. A size of 256 still gets the compact set, while 257 gets a
        // HashSet with capacity 257 and load factor 1.0.
        if (size <= 256) {
            return new SmallSet(size);
        }
        return new HashSet(size, 1.0f);
    }

    /**
     * Chooses the construction by array length. A null array fails at elements.length with a
     * NullPointerException.
     */
    public static <T> Set<T> zzb(T... elements) {
        Set set;
        switch (elements.length) {
            case 0:
                // Collections.emptySet and Collections.singleton already return immutable sets, so
                // these two cases skip the unmodifiable wrapper.
                set = Collections.emptySet();
                break;
            case 1:
                set = Collections.singleton(elements[0]);
                break;
            case 2:
                Object obj = elements[0];
                Object obj2 = elements[1];
                set = zzg(2, false);
                set.add(obj);
                set.add(obj2);
                set = Collections.unmodifiableSet(set);
                break;
            case 3:
                // Three elements reuse the fixed-argument overload, which wraps its own result.
                set = zza(elements[0], elements[1], elements[2]);
                break;
            case 4:
                obj = elements[0];
                obj2 = elements[1];
                Object obj3 = elements[2];
                Object obj4 = elements[3];
                set = zzg(4, false);
                set.add(obj);
                set.add(obj2);
                set.add(obj3);
                set.add(obj4);
                set = Collections.unmodifiableSet(set);
                break;
            default:
                // Five or more elements are copied with Collections.addAll. For example, 300
                // elements exceed the 256 bound and land in a HashSet.
                set = zzg(elements.length, false);
                Collections.addAll(set, elements);
                set = Collections.unmodifiableSet(set);
                break;
        }
        return set;
    }

    // Small collections use the compact map, larger ones a HashMap sized exactly.
    private static <K, V> Map<K, V> zzh(int size, boolean unused) {
        // Same inclusive 256 bound as zzg: up to 256 entries get the compact map, and more get a
        // HashMap with load factor 1.0.
        if (size <= 256) {
            return new SmallMap(size);
        }
        return new HashMap(size, 1.0f);
    }
}
