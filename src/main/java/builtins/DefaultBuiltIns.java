package builtins;

public final class DefaultBuiltIns extends f9.h_2 {
    public static final Companion Companion = new Companion(null);
    /**
     * Built eagerly at class load with mask 1, so createModule becomes true.
     */
    private static final DefaultBuiltIns defaultInstance = new DefaultBuiltIns(false, 1, null);

    public static final class Companion {
        private Companion() {}

        public Companion(t8.g_2 marker) {
            this();
        }

        public final DefaultBuiltIns getBuiltIns() {
            return getDefaultInstance();
        }
    }

    public DefaultBuiltIns(boolean createModule) {
        super(new ya.f_2("DefaultBuiltIns"));
        // f(false) runs only when createModule is true.
        if (createModule) {
            f(false);
        }
    }

    public DefaultBuiltIns(boolean createModule, int mask, t8.g_2 marker) {
        // Bit 0 of mask forces createModule to true and ignores the passed value. For example,
        // mask 1 gives true, and mask 0 keeps the argument.
        this((mask & 1) != 0 ? true : createModule);
    }

    public static final DefaultBuiltIns getDefaultInstance() {
        return defaultInstance;
    }
}
