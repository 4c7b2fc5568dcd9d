/*
 * Immutable attributes describing how a type is used: usage, flexibility, a raw flag, an
 * annotation-parameter flag, visited type parameters and a default type. The with… methods build a
 * changed copy through copyWithDefaults, whose bitmask decides which fields are taken from the
 * existing instance. Usage, visited type parameters and default type are also passed to the
 * TypeUsageAttributes superclass. Equality and hashing use every field except the visited type
 * parameters.
 */
package javatypes;

import kotlin.collections.SetsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.jvm.internal.impl.descriptors.TypeParameterDescriptor;
import kotlin.reflect.jvm.internal.impl.types.SimpleType;
import kotlin.reflect.jvm.internal.impl.types.TypeUsage;

import java.util.Set;

import app.types.TypeUsageAttributes;

public final class JavaTypeAttributes extends TypeUsageAttributes {
    /**
     * Current option of use {@link TypeUsage}
     */
    private final TypeUsage usage2;

    /**
     * Current option of the application {@link Flexibility}.
     */
    private final Flexibility flexibility;

    private final boolean isRaw;

    /**
     * To determine if this type is used as an annotation parameter.
     */
    private final boolean isForAnnotationParameter;

    /**
     * Type parameters already visited.
     */
    private final Set<TypeParameterDescriptor> visitedTypeParameters;

    /**
     * Default type, may be null.
     */
    private final  SimpleType defaultType;

    /**
     * Usage and flexibility must be non-null, and these checks run after the superclass
     * constructor. The visited set is stored through an unchecked cast, and null is accepted for
     * it.
     */
    public JavaTypeAttributes(TypeUsage howThisTypeIsUsed, Flexibility flexibility, boolean isRaw, boolean isForAnnotationParameter, Set<? extends TypeParameterDescriptor> visitedTypeParameters, SimpleType defaultType) {
        super(howThisTypeIsUsed, visitedTypeParameters, defaultType);
        Intrinsics.checkNotNullParameter(howThisTypeIsUsed, "howThisTypeIsUsed");
        Intrinsics.checkNotNullParameter(flexibility, "flexibility");
        this.usage2 = howThisTypeIsUsed;
        this.flexibility = flexibility;
        this.isRaw = isRaw;
        this.isForAnnotationParameter = isForAnnotationParameter;
        this.visitedTypeParameters = (Set<TypeParameterDescriptor>) visitedTypeParameters;
        this.defaultType = defaultType;
    }

    /**
     * Fills defaults from a bitmask: bit 2 gives INFLEXIBLE, bits 4 and 8 force the two flags to
     * false, and bits 16 and 32 give null. Bit 1 is not read. With mask 34, as createAttributes
     * passes, flexibility becomes INFLEXIBLE and the default type becomes null.
     */
    public JavaTypeAttributes(TypeUsage usage, Flexibility flexibility, boolean isRaw, boolean isForAnnotationParameter, Set visitedTypeParameters,  SimpleType defaultType, int mask,  DefaultConstructorMarker marker) {
        this(usage, (mask & 2) != 0 ? Flexibility.INFLEXIBLE : flexibility, (mask & 4) == 0 && isRaw, (mask & 8) == 0 && isForAnnotationParameter,
                (mask & 16) != 0 ? null : visitedTypeParameters, (mask & 32) != 0 ? null : defaultType);
    }

    @Override
    public  SimpleType getExtraInfo() {
        return this.defaultType;
    }

    @Override
    public TypeUsage getUsage() {
        return this.usage2;
    }

    @Override
    public Set<TypeParameterDescriptor> getTypeParameters() {
        return this.visitedTypeParameters;
    }


    public final JavaTypeAttributes copy(TypeUsage howThisTypeIsUsed, Flexibility flexibility, boolean isRaw, boolean isForAnnotationParameter, Set<? extends TypeParameterDescriptor> visitedTypeParameters, SimpleType defaultType) {
        Intrinsics.checkNotNullParameter(howThisTypeIsUsed, "howThisTypeIsUsed");
        Intrinsics.checkNotNullParameter(flexibility, "flexibility");
        return new JavaTypeAttributes(howThisTypeIsUsed, flexibility, isRaw, isForAnnotationParameter, visitedTypeParameters, defaultType);
    }

    /**
     * Each set mask bit replaces the passed argument with the matching field of attributes: 1
     * usage, 2 flexibility, 4 raw, 8 annotation parameter, 16 visited parameters, 32 default type.
     * Clear bits keep the argument. The marker is not read.
     */
    public static JavaTypeAttributes copyWithDefaults(JavaTypeAttributes attributes, TypeUsage usage, Flexibility flexibility, boolean isRaw, boolean isForAnnotationParameter, Set visitedTypeParameters,  SimpleType defaultType, int mask, Object marker) {
        if ((mask & 1) != 0) {
            usage = attributes.getUsage();
        }

        if ((mask & 2) != 0) {
            flexibility = attributes.flexibility;
        }

        if ((mask & 4) != 0) {
            isRaw = attributes.isRaw;
        }

        if ((mask & 8) != 0) {
            isForAnnotationParameter = attributes.isForAnnotationParameter;
        }

        if ((mask & 16) != 0) {
            visitedTypeParameters = attributes.getTypeParameters();
        }

        if ((mask & 32) != 0) {
            defaultType = attributes.getExtraInfo();
        }

        return attributes.copy(usage, flexibility, isRaw, isForAnnotationParameter, visitedTypeParameters, defaultType);
    }

    /**
     * Visited type parameters are left out, so two attributes that differ only in that set are
     * equal; null or another class gives false.
     */
    @Override
    public boolean equals( Object other) {
        if(!(other instanceof JavaTypeAttributes)) {
            return false;
        } else {
            JavaTypeAttributes that = (other instanceof JavaTypeAttributes)?(JavaTypeAttributes)other:null;
            return Intrinsics.areEqual(that.getExtraInfo(), this.getExtraInfo()) && that.getUsage() == this.getUsage() && ((JavaTypeAttributes)other).flexibility == this.flexibility && ((JavaTypeAttributes)other).isRaw == this.isRaw && ((JavaTypeAttributes)other).isForAnnotationParameter==this.isForAnnotationParameter;
        }
    }


    public final Flexibility getFlexibility() {
        return this.flexibility;
    }

    public final boolean isForAnnotationParameter() {
        return this.isForAnnotationParameter;
    }

    @Override
    public int hashCode() {
        SimpleType defaultType = this.getExtraInfo();
        int hashCode;
        if(defaultType != null) {
            hashCode = defaultType.hashCode();
        } else {
            hashCode = 0;
        }

        // Each step computes result * 32 plus the next field's hash, and int overflow wraps. A
        // null default type contributes 0, so the first step yields just the usage hash.
        int result = hashCode + (hashCode * 31 + this.getUsage().hashCode());
        result = result + (result * 31 + this.flexibility.hashCode());
        result = result + (result * 31 + (this.isRaw ? 1 : 0));
        return result + (result * 31 + (this.isForAnnotationParameter ? 1 : 0));
    }


    public final boolean isRaw() {
        return this.isRaw;
    }


    public final JavaTypeAttributes withRaw(boolean isRaw) {
        // Mask 59 sets every bit except 4, so only isRaw comes from the argument.
        return copyWithDefaults(this, (TypeUsage)null, (Flexibility)null, isRaw, false, (Set)null, (SimpleType)null, 59, (Object)null);
    }


    public JavaTypeAttributes withDefaultType(SimpleType defaultType) {
        // Mask 31 leaves only bit 32 clear, so only the default type is replaced.
        return copyWithDefaults(this, (TypeUsage)null, (Flexibility)null, false, false, (Set)null, defaultType, 31, (Object)null);
    }

    public final JavaTypeAttributes withFlexibility(Flexibility flexibility) {
        Intrinsics.checkNotNullParameter(flexibility, "flexibility");
        // Mask 61 leaves only bit 2 clear, so only flexibility changes.
        return copyWithDefaults(this, (TypeUsage)null, flexibility, false, false, (Set)null, (SimpleType)null, 61, (Object)null);
    }

    @Override
    public JavaTypeAttributes withTypeParameter(TypeParameterDescriptor typeParameter) {
        Intrinsics.checkNotNullParameter(typeParameter, "typeParameter");
        // Mask 47 leaves bit 16 clear, so the visited set becomes the old set plus typeParameter,
        // or a one-element set when none was stored. Adding a parameter that is already present
        // leaves the set's contents the same.
        return copyWithDefaults(this, null, null, false, false, getTypeParameters() == null ? SetsKt.setOf(typeParameter) : SetsKt.plus(getTypeParameters(), typeParameter), null, 47, null);
    }


    @Override
    public String toString() {
        return "JavaTypeAttributes(howThisTypeIsUsed=" + this.getUsage() + ", flexibility=" + this.flexibility + ", isRaw=" + this.isRaw + ", isForAnnotationParameter=" + this.isForAnnotationParameter + ", visitedTypeParameters=" + this.getTypeParameters() + ", defaultType=" + this.getExtraInfo() + ")";
    }


}
