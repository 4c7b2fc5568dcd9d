/*
 * Builds, once at class loading, the set of top-level class ids for the number primitive types
 * followed by String, Boolean and Enum, and hands the same set out through both getters.
 */
package builtins;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.jvm.internal.impl.builtins.PrimitiveType;
import kotlin.reflect.jvm.internal.impl.builtins.StandardNames;
import kotlin.reflect.jvm.internal.impl.name.ClassId;
import kotlin.reflect.jvm.internal.impl.name.FqName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class BuiltInsNames {
    public static final BuiltInsNames INSTANCE = new BuiltInsNames();

    private static final Set<ClassId> builtInClassIds;

    static
    {
        Iterable numberTypes = PrimitiveType.NUMBER_TYPES;
        // Sized to the collection's size when the input is a Collection, else to 10.
        Collection collection = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(numberTypes, 10));
        for (PrimitiveType value : (Iterable<PrimitiveType>) numberTypes) {
            collection.add(StandardNames.getPrimitiveFqName(value));
        }
        FqName safe = StandardNames.FqNames.string.toSafe();
        Intrinsics.checkNotNullExpressionValue(safe, "string.toSafe()");
        // Each plus returns a new list with the name added at the end, so the order is numbers,
        // then String, Boolean, Enum.
        List withString = CollectionsKt.plus(collection, safe);
        FqName safe2 = StandardNames.FqNames._boolean.toSafe();
        Intrinsics.checkNotNullExpressionValue(safe2, "_boolean.toSafe()");
        List withBoolean = CollectionsKt.plus(withString, safe2);
        FqName safe3 = StandardNames.FqNames._enum.toSafe();
        Intrinsics.checkNotNullExpressionValue(safe3, "_enum.toSafe()");
        Iterable iterable = CollectionsKt.plus(withBoolean, safe3);
        // A LinkedHashSet keeps that insertion order and drops any repeated id.
        LinkedHashSet<ClassId> linkedHashSet = new LinkedHashSet<>();
        for (FqName fqName : (Iterable<FqName>) iterable) {
            linkedHashSet.add(ClassId.topLevel(fqName));
        }
        builtInClassIds = linkedHashSet;
    }

    private BuiltInsNames() {
    }

    public final Set<ClassId> getBuiltInClassIds() {
        return builtInClassIds;
    }

    /**
     * Returns the very same set as getBuiltInClassIds.
     */
    public final Set<ClassId> getBuiltInFqNames() {
        return builtInClassIds;
    }
}
