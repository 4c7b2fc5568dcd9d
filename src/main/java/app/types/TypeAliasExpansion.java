package app.types;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import app.types.g1_2;
import app.types.k1_2;

/**
 * Records one type alias expansion together with the expansion it is nested in, so the chain of
 * outer expansions can be searched for recursion.
 */
public final class TypeAliasExpansion {

    private final i9.e1_2 descriptor;
    private final List<k1_2> arguments;
    private final Map<i9.f1_2, k1_2> substitution;
    private final TypeAliasExpansion outer;
    public static final Companion FACTORY = new Companion((DefaultConstructorMarker) null);

    public final List<k1_2> getArguments() {
        return this.arguments;
    }

    public final i9.e1_2 getDescriptor() {
        return this.descriptor;
    }

    /**
     * Only type-parameter classifiers are looked up; any other constructor yields null, as does a
     * parameter with no bound argument.
     */
    public final k1_2 getSubstitution(g1_2 constructor) {
        Intrinsics.checkNotNullParameter(constructor, "constructor");
        i9.h_2 classifier = constructor.d();
        if (classifier instanceof i9.f1_2) {
            return (k1_2) this.substitution.get(classifier);
        }
        return null;
    }

    /**
     * Walks the outer chain, so it returns true if this expansion or any enclosing one is for the
     * given descriptor.
     */
    public final boolean containsDescriptor(i9.e1_2 descriptor) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        if (!Intrinsics.areEqual(this.descriptor, descriptor)) {
            TypeAliasExpansion typeAliasExpansion = this.outer;
            if (typeAliasExpansion == null || !typeAliasExpansion.containsDescriptor(descriptor)) {
                return false;
            }
        }
        return true;
    }

    private TypeAliasExpansion(TypeAliasExpansion typeAliasExpansion, i9.e1_2 descriptor, List<? extends k1_2> list, Map<i9.f1_2, ? extends k1_2> map) {
        this.outer = typeAliasExpansion;
        this.descriptor = descriptor;
        this.arguments = (List<k1_2>) list;
        this.substitution = (Map<i9.f1_2, k1_2>) map;
    }

    public TypeAliasExpansion(TypeAliasExpansion typeAliasExpansion, i9.e1_2 descriptor, List list, Map map, DefaultConstructorMarker marker) {
        this(typeAliasExpansion, descriptor, list, map);
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final TypeAliasExpansion expand(TypeAliasExpansion typeAliasExpansion, i9.e1_2 typeAliasDescriptor, List<? extends k1_2> arguments) {
            Intrinsics.checkNotNullParameter(typeAliasDescriptor, "typeAliasDescriptor");
            Intrinsics.checkNotNullParameter(arguments, "arguments");
            // The parameters are taken in declaration order, so they pair with the arguments
            // positionally.
            Iterable<i9.f1_2> parameters = typeAliasDescriptor.r().f();
            Intrinsics.checkNotNullExpressionValue(parameters, "typeAliasDescriptor.typeConstructor.parameters");
            Collection parameterConstructors = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(parameters, 10));
            for (i9.f1_2 parameter : parameters) {
                parameterConstructors.add(parameter.b());
            }
            // zip stops at the shorter list: with 3 parameters and 2 arguments only the first 2
            // parameters get a substitution. If a parameter constructor repeats, the later
            // argument wins.
            Map map = MapsKt.toMap(CollectionsKt.zip(parameterConstructors, arguments));
            return new TypeAliasExpansion(typeAliasExpansion, typeAliasDescriptor, arguments, map, (DefaultConstructorMarker) null);
        }
    }
}
