package app.resource

import h8.o_2
import maps.MapFactory

class ResourceRegistry : Releasable() {
    private val cache = MapFactory.create()
    private val lock = Any()

    override fun release() {
        // Take the factories out under the lock, then close what they produce outside it.
        val snapshot = synchronized(lock) {
            o_2.q0(cache.values).also { cache.clear() }
        }
        // Each factory is invoked once; values that are not Closeable are skipped.
        snapshot.forEach { (it() as? Closeable)?.close() }
    }
}
