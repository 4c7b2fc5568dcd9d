package builtins;

import java.util.Set;

public final class BuiltInUtilsKt {
    /**
     * True only when la.e_2.x accepts the descriptor and the set check h8.o_2.G passes for the
     * descriptor's class id, or null when there is no id. Otherwise false.
     */
    public static final boolean isBuiltInDescriptor(BuiltInsNames names, i9.e_2 classDescriptor) {
        t8.k_2.f(names, "<this>");
        t8.k_2.f(classDescriptor, "classDescriptor");
        if (la.e_2.x(classDescriptor)) {
            Set<ha.b_2> builtInFqNames = names.getBuiltInFqNames();
            ha.b_2 classId = pa.c_2.k(classDescriptor);
            if (h8.o_2.G(builtInFqNames, classId != null ? classId.g() : null)) {
                return true;
            }
        }
        return false;
    }
}
