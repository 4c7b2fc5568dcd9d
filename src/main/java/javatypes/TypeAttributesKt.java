/*
 * Factory helpers that build JavaTypeAttributes from a usage, two flags and an optional type
 * parameter. A mask-based variant supplies defaults for omitted arguments.
 */
package javatypes;

import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.jvm.internal.impl.descriptors.TypeParameterDescriptor;
import kotlin.reflect.jvm.internal.impl.types.SimpleType;
import kotlin.reflect.jvm.internal.impl.types.TypeUsage;

import java.util.Set;

public final class TypeAttributesKt {
    /**
     *
     * @param isRaw Specifies whether the attributes should
     *               be used for the raw type
     *
     * @param typeParameter the type parameter
     * @return Returns the {@link JavaTypeAttributes} object created with the parameters
     */
    public static final JavaTypeAttributes createAttributes(TypeUsage receiver,
                                                           boolean isForAnnotationParameter, boolean isRaw, TypeParameterDescriptor typeParameter) {
        Intrinsics.checkNotNullParameter(receiver, "<this>");
        // A null typeParameter gives a null visited set rather than an empty one.
        Set set = typeParameter != null ? SetsKt.setOf(typeParameter) : null;
        // Mask 34 makes the delegating constructor use INFLEXIBLE flexibility and a null default
        // type, so the null flexibility passed here never reaches the non-null check.
        return new JavaTypeAttributes(receiver, (Flexibility)null, isRaw, isForAnnotationParameter, set, (SimpleType)null, 34, null);
    }

    /**
     * Mask bit 1 clears the annotation-parameter flag, bit 2 clears the raw flag and bit 4 clears
     * the type parameter; the marker is ignored.
     */
    public static JavaTypeAttributes createAttributesWithDefaults(TypeUsage receiver, boolean isForAnnotationParameter, boolean isRaw, TypeParameterDescriptor typeParameter, int mask, Object marker) {
        if ((mask & 1) != 0) {
            isForAnnotationParameter = false;
        }

        if ((mask & 2) != 0) {
            isRaw = false;
        }

        if ((mask & 4) != 0) {
            typeParameter = (TypeParameterDescriptor)null;
        }

        return createAttributes(receiver, isForAnnotationParameter, isRaw, typeParameter);
    }
}
