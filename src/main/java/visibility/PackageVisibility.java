/*
 * A single shared visibility for package-private members, displayed as public with a package
 * marker and normalized to protected.
 */
package visibility;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.jvm.internal.impl.descriptors.Visibilities;
import kotlin.reflect.jvm.internal.impl.descriptors.Visibility;

public final class PackageVisibility extends Visibility {
    public static final PackageVisibility instance = new PackageVisibility();

    private PackageVisibility() {
        super("package", false);
    }

    @Override
    public Integer compareTo(Visibility visibility) {
        Intrinsics.checkNotNullParameter(visibility, "visibility");
        // Returns 0 only for this same instance, 1 against any private visibility, and -1 against
        // every other visibility, including internal and protected.
        return this == visibility ? 0 : Visibilities.INSTANCE.isPrivate(visibility) ? 1 : -1;
    }

    @Override
    public String getInternalDisplayName() {
        return "public/*package*/";
    }

    @Override
    public Visibility normalize() {
        return Visibilities.Protected.INSTANCE;
    }
}
