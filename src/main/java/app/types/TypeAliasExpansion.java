/*
 * Records one step of expanding a type alias: the alias, the type arguments it was applied to, and
 * a map from the alias's type parameters to those arguments. Each step links to its enclosing
 * expansion through outer. containsDescriptor walks that chain to tell whether an alias already
 * occurs anywhere above. The companion's expand builds a step and its map, and getSubstitution
 * then answers lookups for type-parameter constructors.
 */
package app.types;

import kotlin.reflect.jvm.internal.impl.descriptors.ClassifierDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.TypeAliasDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.TypeParameterDescriptor;
import kotlin.reflect.jvm.internal.impl.types.TypeConstructor;
import kotlin.reflect.jvm.internal.impl.types.TypeProjection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class TypeAliasExpansion {

    private final TypeAliasDescriptor descriptor;
    private final List<TypeProjection> arguments;
    /**
     * Keyed by each parameter's original descriptor, as built in expand.
     */
    private final Map<TypeParameterDescriptor, TypeProjection> substitution;
    private final TypeAliasExpansion outer;
    public static final Companion FACTORY = new Companion((DefaultConstructorMarker) null);

    public final List<TypeProjection> getArguments() {
        return this.arguments;
    }

    public final TypeAliasDescriptor getDescriptor() {
        return this.descriptor;
    }

    public final TypeProjection getSubstitution(TypeConstructor constructor) {
        Intrinsics.checkNotNullParameter(constructor, "constructor");
        ClassifierDescriptor classifier = constructor.getDeclarationDescriptor();
        // Only constructors declared by a type parameter can be substituted. Class constructors,
        // and parameters absent from the map, give null.
        if (classifier instanceof TypeParameterDescriptor) {
            return (TypeProjection) this.substitution.get(classifier);
        }
        return null;
    }

    public final boolean containsDescriptor(TypeAliasDescriptor descriptor) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        // Walks outward recursively. It returns true if this step or any outer step has an equal
        // descriptor, and false once the chain ends with no match.
        if (!Intrinsics.areEqual(this.descriptor, descriptor)) {
            TypeAliasExpansion typeAliasExpansion = this.outer;
            if (typeAliasExpansion == null || !typeAliasExpansion.containsDescriptor(descriptor)) {
                return false;
            }
        }
        return true;
    }

    private TypeAliasExpansion(TypeAliasExpansion typeAliasExpansion, TypeAliasDescriptor descriptor, List<? extends TypeProjection> list, Map<TypeParameterDescriptor, ? extends TypeProjection> map) {
        this.outer = typeAliasExpansion;
        this.descriptor = descriptor;
        this.arguments = (List<TypeProjection>) list;
        this.substitution = (Map<TypeParameterDescriptor, TypeProjection>) map;
    }

    /**
     * expand creates instances through this overload, which passes its first four arguments to the
     * private constructor.
     */
    public TypeAliasExpansion(TypeAliasExpansion typeAliasExpansion, TypeAliasDescriptor descriptor, List list, Map map, DefaultConstructorMarker marker) {
        this(typeAliasExpansion, descriptor, list, map);
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final TypeAliasExpansion expand(TypeAliasExpansion typeAliasExpansion, TypeAliasDescriptor typeAliasDescriptor, List<? extends TypeProjection> arguments) {
            Intrinsics.checkNotNullParameter(typeAliasDescriptor, "typeAliasDescriptor");
            Intrinsics.checkNotNullParameter(arguments, "arguments");
            Iterable<TypeParameterDescriptor> parameters = typeAliasDescriptor.getTypeConstructor().getParameters();
            Intrinsics.checkNotNullExpressionValue(parameters, "typeAliasDescriptor.typeConstructor.parameters");
            // Presized to the parameter count when the parameters form a Collection, otherwise to
            // 10.
            Collection parameterConstructors = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(parameters, 10));
            for (TypeParameterDescriptor parameter : parameters) {
                // The map keys are each parameter's original descriptor rather than the parameter
                // as listed.
                parameterConstructors.add(parameter.getOriginal());
            }
            // zip stops at the shorter list. With parameters T and U and arguments [Int], only T
            // maps to Int, so U has no substitution.
            Map map = MapsKt.toMap(CollectionsKt.zip(parameterConstructors, arguments));
            return new TypeAliasExpansion(typeAliasExpansion, typeAliasDescriptor, arguments, map, (DefaultConstructorMarker) null);
        }
    }
}
