/*
 * Bundles how a type is used with a set of type parameters and an optional extra simple type, all
 * stored at construction.
 */
package app.types;

import kotlin.reflect.jvm.internal.impl.descriptors.TypeParameterDescriptor;
import kotlin.reflect.jvm.internal.impl.types.SimpleType;
import kotlin.reflect.jvm.internal.impl.types.TypeUsage;

import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

public class TypeUsageAttributes {

    private final TypeUsage usage;
    private final Set<TypeParameterDescriptor> typeParameters;
    private final SimpleType extraInfo;

    public TypeUsageAttributes(TypeUsage howThisTypeIsUsed, Set<? extends TypeParameterDescriptor> set, SimpleType extraInfo) {
        // Only the usage is checked for null. The parameter set and the extra type are stored as
        // given, null included.
        Intrinsics.checkNotNullParameter(howThisTypeIsUsed, "howThisTypeIsUsed");
        this.usage = howThisTypeIsUsed;
        this.typeParameters = (Set<TypeParameterDescriptor>) set;
        this.extraInfo = extraInfo;
    }

    // The members below always throw a NullPointerException in this class.
    public TypeUsage getUsage() {
        throw null;
    }

    public SimpleType getExtraInfo() {
        throw null;
    }

    public Set<TypeParameterDescriptor> getTypeParameters() {
        throw null;
    }

    public TypeUsageAttributes withTypeParameter(TypeParameterDescriptor typeParameter) {
        throw null;
    }

    @Override
    public int hashCode() {
        throw null;
    }
}
