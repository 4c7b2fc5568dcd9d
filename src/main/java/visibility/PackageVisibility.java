package visibility;

import descriptors.MemberVisibility;
import descriptors.Visibilities;

import runtime.Intrinsics;

public final class PackageVisibility extends MemberVisibility {
    public static final PackageVisibility instance = new PackageVisibility();

    private PackageVisibility() {
        super("package", false);
    }

    @Override
    public Integer compareTo(MemberVisibility visibility) {
        Intrinsics.checkNotNullParameter(visibility, "visibility");
        // Only the same instance compares equal; a private visibility ranks below this one (1),
        // and every other visibility ranks above (-1).
        return this == visibility ? 0 : Visibilities.INSTANCE.isPrivate(visibility) ? 1 : -1;
    }

    @Override
    public String getDisplayName() {
        return "public/*package*/";
    }

    @Override
    public MemberVisibility normalize() {
        // Normalizes to plain protected, so code that only knows the standard visibilities treats
        // this one as protected.
        return Visibilities.Protected.INSTANCE;
    }
}
