package builtins;

import kotlin.reflect.jvm.internal.impl.descriptors.PackageFragmentDescriptor;

/**
 * Adds no members to PackageFragmentDescriptor. It serves only as a named type.
 */
public interface BuiltInsProvider extends PackageFragmentDescriptor {
}
