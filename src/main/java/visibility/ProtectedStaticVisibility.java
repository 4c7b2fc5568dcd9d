package visibility;

import kotlin.reflect.jvm.internal.impl.descriptors.Visibilities;
import kotlin.reflect.jvm.internal.impl.descriptors.Visibility;

/**
 * Keeps the default compareTo of Visibility; only the display name and normalization are
 * overridden here.
 */
public final class ProtectedStaticVisibility extends Visibility {
    public static final ProtectedStaticVisibility instance = new ProtectedStaticVisibility();

    private ProtectedStaticVisibility() {
        super("protected_static", true);
    }

    @Override
    public String getInternalDisplayName() {
        return "protected/*protected static*/";
    }

    @Override
    public Visibility normalize() {
        // Normalizes to plain protected, so its static aspect is dropped from the normalized form.
        return Visibilities.Protected.INSTANCE;
    }
}
