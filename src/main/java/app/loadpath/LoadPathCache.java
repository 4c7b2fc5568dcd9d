/*
 * Caches Glide load paths keyed by the triple of data, resource and transcode classes. Lookups
 * borrow one reusable key from an atomic slot, so most reads allocate no key, while stores build a
 * fresh key that the map keeps. A null path is stored as a shared sentinel, so get returns null
 * only for triples never stored, and isEmptyPath tells a known dead end apart from a real path.
 */
package app.loadpath;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import androidx.collection.ArrayMap;
import com.bumptech.glide.load.engine.DecodePath;
import com.bumptech.glide.load.engine.LoadPath;

import com.bumptech.glide.util.MultiClassKey;

import com.bumptech.glide.load.resource.transcode.UnitTranscoder;

public class LoadPathCache {
    // Stored for class combinations that have no load path
    private static final LoadPath<?, ?, ?> EMPTY_PATH = new LoadPath<>(Object.class, Object.class, Object.class,
            Collections.singletonList(new DecodePath<>(Object.class,
                    Object.class, Object.class,
                    Collections.emptyList(), new UnitTranscoder<>(), null)), null);
    /**
     * ArrayMap is not thread safe, so every read and write locks on this map.
     */
    private final ArrayMap<MultiClassKey, LoadPath<?, ?, ?>> pathMap = new ArrayMap<>();
    private final AtomicReference<MultiClassKey> keyRef = new AtomicReference<>();

    // Reuses the last released key when one is available
    private MultiClassKey getKey(Class<?> dataClass, Class<?> registeredResourceClass, Class<?> transcodeClass) {
        // Taking the key and leaving null means two threads never fill the same key object; a
        // second caller simply allocates its own.
        MultiClassKey key = this.keyRef.getAndSet(null);
        if (key == null) {
            key = new MultiClassKey();
        }
        key.set(dataClass, registeredResourceClass, transcodeClass);
        return key;
    }

    public <Data, TResource, Transcode> LoadPath<Data, TResource, Transcode> get(Class<Data> dataClass, Class<TResource> resourceClass, Class<Transcode> transcodeClass) {
        LoadPath<Data, TResource, Transcode> result;
        MultiClassKey key = getKey(dataClass, resourceClass, transcodeClass);
        synchronized (this.pathMap) {
            result = (LoadPath) this.pathMap.get(key);
        }
        // The key goes back into the slot only after the lookup, since the map does not keep it.
        this.keyRef.set(key);
        return result;
    }

    public boolean isEmptyPath(LoadPath<?, ?, ?> path) {
        return EMPTY_PATH.equals(path);
    }

    public void put(Class<?> dataClass, Class<?> resourceClass, Class<?> transcodeClass, LoadPath<?, ?, ?> path) {
        synchronized (this.pathMap) {
            ArrayMap arrayMap = this.pathMap;
            MultiClassKey multiClassKey = new MultiClassKey(dataClass, resourceClass, transcodeClass);
            if (path == null) {
                path = EMPTY_PATH;
            }
            arrayMap.put(multiClassKey, path);
        }
    }
}
