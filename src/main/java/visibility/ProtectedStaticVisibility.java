package visibility;

import descriptors.MemberVisibility;
import descriptors.Visibilities;

/**
 * Keeps the default compareTo of MemberVisibility; only the display name and normalization are
 * overridden here.
 */
public final class ProtectedStaticVisibility extends MemberVisibility {
    public static final ProtectedStaticVisibility instance = new ProtectedStaticVisibility();

    private ProtectedStaticVisibility() {
        super("protected_static", true);
    }

    @Override
    public String getDisplayName() {
        return "protected/*protected static*/";
    }

    @Override
    public MemberVisibility normalize() {
        // Normalizes to plain protected, so its static aspect is dropped from the normalized form.
        return Visibilities.Protected.INSTANCE;
    }
}
