/*
 * Pairs a factory for Releasable objects with a map from lifecycle owners to instances. The
 * companion is the one registry, and it builds ResourceRegistry objects.
 */
package app.scope

import androidx.lifecycle.LifecycleOwner
import app.resource.Releasable
import app.resource.ResourceRegistry

open class ScopeRegistry private constructor(private val factory: () -> Releasable) {
    private val instances = HashMap<LifecycleOwner, Releasable>()

    companion object : ScopeRegistry(::ResourceRegistry)
}
