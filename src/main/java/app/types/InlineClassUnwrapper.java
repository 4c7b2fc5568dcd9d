/*
 * Finds the type that an inline class type is represented by. Type parameters are followed to
 * their representative upper bound, and inline classes to their underlying type, until neither
 * applies. A set of visited type constructors is threaded through the recursion. Meeting a
 * constructor a second time yields null, as does an inline class with no underlying type.
 * Nullability is carried over at each step.
 */
package app.types;

import kotlin.reflect.jvm.internal.impl.types.TypeSystemCommonBackendContext;
import kotlin.reflect.jvm.internal.impl.types.model.KotlinTypeMarker;
import kotlin.reflect.jvm.internal.impl.types.model.SimpleTypeMarker;
import kotlin.reflect.jvm.internal.impl.types.model.TypeConstructorMarker;
import kotlin.reflect.jvm.internal.impl.types.model.TypeParameterMarker;

import java.util.HashSet;

import kotlin.jvm.internal.Intrinsics;

public final class InlineClassUnwrapper {

    public static final KotlinTypeMarker unwrapUnderlyingType(TypeSystemCommonBackendContext context, KotlinTypeMarker inlineClassType) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        Intrinsics.checkNotNullParameter(inlineClassType, "inlineClassType");
        return unwrapRecursively(context, inlineClassType, new HashSet());
    }

    private static final KotlinTypeMarker unwrapRecursively(TypeSystemCommonBackendContext context, KotlinTypeMarker type, HashSet<TypeConstructorMarker> visited) {
        TypeConstructorMarker constructor = context.typeConstructor(type);
        // Set.add returns false for a constructor already seen, which ends the recursion on a
        // cycle instead of overflowing the stack.
        if (!visited.add(constructor)) {
            return null;
        }
        TypeParameterMarker parameter = context.getTypeParameterClassifier(constructor);
        if (parameter != null) {
            KotlinTypeMarker upperBound = context.getRepresentativeUpperBound(parameter);
            KotlinTypeMarker underlyingPossiblyInlineClassType = unwrapRecursively(context, upperBound, visited);
            if (underlyingPossiblyInlineClassType == null) {
                return null;
            }
            boolean upperBoundQualifies = context.isInlineClass(context.typeConstructor(upperBound)) || ((upperBound instanceof SimpleTypeMarker) && context.isPrimitiveType((SimpleTypeMarker) upperBound));
            // If a nullable parameter's bound is an inline class or a primitive, and it unwraps to
            // a primitive, the result is the bound made nullable rather than the unwrapped
            // primitive.
            if ((underlyingPossiblyInlineClassType instanceof SimpleTypeMarker) && context.isPrimitiveType((SimpleTypeMarker) underlyingPossiblyInlineClassType) && context.isNullableType(type) && upperBoundQualifies) {
                return context.makeNullable(upperBound);
            }
            // In every other case the unwrapped type is made nullable only when the parameter use
            // is marked nullable and the unwrapped type isn't already nullable.
            return (context.isNullableType(underlyingPossiblyInlineClassType) || !context.isMarkedNullable(type)) ? underlyingPossiblyInlineClassType : context.makeNullable(underlyingPossiblyInlineClassType);
        }
        if (context.isInlineClass(constructor)) {
            KotlinTypeMarker underlyingType = context.getUnsubstitutedUnderlyingType(type);
            if (underlyingType != null) {
                KotlinTypeMarker underlyingPossiblyInlineClassType2 = unwrapRecursively(context, underlyingType, visited);
                if (underlyingPossiblyInlineClassType2 != null) {
                    // Example: a nullable inline class over a nullable type or a primitive returns
                    // itself. Over any other non-null type it returns that type made nullable. A
                    // non-nullable inline class returns the unwrapped result unchanged.
                    return context.isNullableType(type) ? context.isNullableType(underlyingPossiblyInlineClassType2) ? type : underlyingPossiblyInlineClassType2 instanceof SimpleTypeMarker ? context.isPrimitiveType((SimpleTypeMarker) underlyingPossiblyInlineClassType2) ? type : context.makeNullable(underlyingPossiblyInlineClassType2) : context.makeNullable(underlyingPossiblyInlineClassType2) : underlyingPossiblyInlineClassType2;
                }
                return null;
            }
            return null;
        }
        // The type is neither a type parameter nor an inline class, so it is already its own
        // representation.
        return type;
    }
}
