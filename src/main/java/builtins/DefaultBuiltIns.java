/*
 * Built-ins backed by a lock-based storage manager, with one shared instance created eagerly when
 * the class loads and returned by getDefaultInstance and Companion.getBuiltIns.
 */
package builtins;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.reflect.jvm.internal.impl.builtins.KotlinBuiltIns;
import kotlin.reflect.jvm.internal.impl.storage.LockBasedStorageManager;

public final class DefaultBuiltIns extends KotlinBuiltIns {
    public static final Companion Companion = new Companion(null);
    private static final DefaultBuiltIns defaultInstance = new DefaultBuiltIns(false, 1, null);

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final DefaultBuiltIns getBuiltIns() {
            return getDefaultInstance();
        }
    }

    public DefaultBuiltIns(boolean createModule) {
        super(new LockBasedStorageManager("DefaultBuiltIns"));
        if (createModule) {
            createBuiltInsModule(false);
        }
    }

    public DefaultBuiltIns(boolean createModule, int mask, DefaultConstructorMarker marker) {
        // Bit 1 of mask forces createModule to true; the shared instance passes false with mask 1,
        // so it still builds its module.
        this((mask & 1) != 0 ? true : createModule);
    }

    public static final DefaultBuiltIns getDefaultInstance() {
        return defaultInstance;
    }
}
