package builtins;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class BuiltInsNames {
    public static final BuiltInsNames INSTANCE = new BuiltInsNames();

    private static final Set<ha.b_2> builtInClassIds;

    /**
     * Built once at class load. The set holds the ids of every numberTypes entry, then the safe
     * names of string, boolean and enum. LinkedHashSet keeps this order and drops duplicates.
     */
    static
    {
        Iterable numberTypes = f9.i_2.l;
        Collection collection = new ArrayList<>(h8.o_2.q(numberTypes, 10));
        for (f9.i_2 value : (Iterable<f9.i_2>) numberTypes) {
            collection.add(f9.k_2.c(value));
        }
        ha.c_2 safe = f9.k_2.a_2.h.l();
        t8.k_2.e(safe, "string.toSafe()");
        List withString = h8.o_2.f0(collection, safe);
        ha.c_2 safe2 = f9.k_2.a_2.j.l();
        t8.k_2.e(safe2, "_boolean.toSafe()");
        List withBoolean = h8.o_2.f0(withString, safe2);
        ha.c_2 safe3 = f9.k_2.a_2.s.l();
        t8.k_2.e(safe3, "_enum.toSafe()");
        Iterable iterable = h8.o_2.f0(withBoolean, safe3);
        LinkedHashSet<ha.b_2> linkedHashSet = new LinkedHashSet<>();
        for (ha.c_2 fqName : (Iterable<ha.c_2>) iterable) {
            linkedHashSet.add(ha.b_2.m(fqName));
        }
        builtInClassIds = linkedHashSet;
    }

    private BuiltInsNames() {
    }

    public final Set<ha.b_2> getBuiltInClassIds() {
        return builtInClassIds;
    }

    /**
     * Returns the same set instance as getBuiltInClassIds(), not a separate set of names.
     */
    public final Set<ha.b_2> getBuiltInFqNames() {
        return builtInClassIds;
    }
}
