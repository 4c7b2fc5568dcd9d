/*
 * A single shared visibility for members that are both protected and package-visible, displayed as
 * protected and normalized to protected. Unlike PackageVisibility, it cannot be compared with
 * internal.
 */
package visibility;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.jvm.internal.impl.descriptors.Visibilities;
import kotlin.reflect.jvm.internal.impl.descriptors.Visibility;

public final class ProtectedAndPackageVisibility extends Visibility {
    public static final ProtectedAndPackageVisibility instance = new ProtectedAndPackageVisibility();

    private ProtectedAndPackageVisibility() {
        super("protected_and_package", true);
    }

    @Override
    public Integer compareTo(Visibility visibility) {
        Intrinsics.checkNotNullParameter(visibility, "visibility");
        // Equality is checked with Intrinsics.areEqual, which uses equals, rather than with
        // reference identity.
        if (Intrinsics.areEqual(this, visibility)) {
            return 0;
        }
        // Not comparable with the internal visibility
        if (visibility == Visibilities.Internal.INSTANCE) {
            return null;
        }
        // Example: against a private visibility the result is 1, and against protected or public
        // it is -1, so it ranks above private and below the others.
        return Visibilities.INSTANCE.isPrivate(visibility) ? 1 : -1;
    }

    @Override
    public String getInternalDisplayName() {
        return "protected/*protected and package*/";
    }

    @Override
    public Visibility normalize() {
        return Visibilities.Protected.INSTANCE;
    }
}
