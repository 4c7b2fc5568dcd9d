package app.types;

import java.util.HashSet;

import kotlin.jvm.internal.Intrinsics;
import app.types.q1_2;

/**
 * Finds the underlying type of an inline class, following nested inline classes and type-parameter
 * bounds.
 */
public final class InlineClassUnwrapper {

    public static final db.i_2 unwrapUnderlyingType(q1_2 context, db.i_2 inlineClassType) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        Intrinsics.checkNotNullParameter(inlineClassType, "inlineClassType");
        return unwrapRecursively(context, inlineClassType, new HashSet());
    }

    /**
     * Returns null on a cycle, because an already-visited constructor fails to be added, or when
     * no underlying type can be found.
     */
    private static final db.i_2 unwrapRecursively(q1_2 context, db.i_2 type, HashSet<db.n_2> visited) {
        db.n_2 constructor = context.a0(type);
        if (!visited.add(constructor)) {
            return null;
        }
        // A type parameter is resolved through its upper bound, and nullability is then re-applied
        // from the original type.
        db.o_2 parameter = context.j0(constructor);
        if (parameter != null) {
            db.i_2 upperBound = context.b0(parameter);
            db.i_2 underlyingPossiblyInlineClassType = unwrapRecursively(context, upperBound, visited);
            if (underlyingPossiblyInlineClassType == null) {
                return null;
            }
            boolean upperBoundQualifies = context.G(context.a0(upperBound)) || ((upperBound instanceof db.k_2) && context.E0((db.k_2) upperBound));
            if ((underlyingPossiblyInlineClassType instanceof db.k_2) && context.E0((db.k_2) underlyingPossiblyInlineClassType) && context.f0(type) && upperBoundQualifies) {
                return context.B0(upperBound);
            }
            return (context.f0(underlyingPossiblyInlineClassType) || !context.r0(type)) ? underlyingPossiblyInlineClassType : context.B0(underlyingPossiblyInlineClassType);
        }
        if (context.G(constructor)) {
            db.i_2 underlyingType = context.C(type);
            if (underlyingType != null) {
                db.i_2 underlyingPossiblyInlineClassType2 = unwrapRecursively(context, underlyingType, visited);
                if (underlyingPossiblyInlineClassType2 != null) {
                    return context.f0(type) ? context.f0(underlyingPossiblyInlineClassType2) ? type : underlyingPossiblyInlineClassType2 instanceof db.k_2 ? context.E0((db.k_2) underlyingPossiblyInlineClassType2) ? type : context.B0(underlyingPossiblyInlineClassType2) : context.B0(underlyingPossiblyInlineClassType2) : underlyingPossiblyInlineClassType2;
                }
                return null;
            }
            return null;
        }
        // Neither a type parameter nor an inline class: the type is its own underlying type.
        return type;
    }
}
