package app.types;

import java.util.Set;

import kotlin.jvm.internal.Intrinsics;
import app.types.o0_2;
import app.types.r1_2;

/**
 * Holds how a type is used, the type parameters in scope and extra info; the set and extra info
 * may be null.
 */
public class TypeUsageAttributes {

    private final r1_2 usage;
    private final Set<i9.f1_2> typeParameters;
    private final o0_2 extraInfo;

    public TypeUsageAttributes(r1_2 howThisTypeIsUsed, Set<? extends i9.f1_2> set, o0_2 extraInfo) {
        Intrinsics.checkNotNullParameter(howThisTypeIsUsed, "howThisTypeIsUsed");
        this.usage = howThisTypeIsUsed;
        this.typeParameters = (Set<i9.f1_2>) set;
        this.extraInfo = extraInfo;
    }

    // The members below always throw a NullPointerException in this class.
    public r1_2 getUsage() {
        throw null;
    }

    public o0_2 getExtraInfo() {
        throw null;
    }

    public Set<i9.f1_2> getTypeParameters() {
        throw null;
    }

    public TypeUsageAttributes withTypeParameter(i9.f1_2 typeParameter) {
        throw null;
    }

    @Override
    public int hashCode() {
        throw null;
    }
}
