package app.descriptor;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.jvm.internal.impl.descriptors.ClassConstructorDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.SimpleFunctionDescriptor;
import kotlin.reflect.jvm.internal.impl.name.Name;
import kotlin.reflect.jvm.internal.impl.types.KotlinType;

import java.util.Collection;

/**
 * Contributes functions, constructors, nested class names and supertypes for a class. Callers must
 * handle empty results.
 */
public interface SyntheticScopeProvider {

    /**
     * 为给定类提供指定名称的函数。
     *
     * @param name 函数的名称
     * @param classDescriptor 类的描述符
     * @return 相应的集合，可能为空。
     */
    Collection<SimpleFunctionDescriptor> getFunctions(Name name, ClassDescriptor classDescriptor);

    /**
     * 为给定类提供构造函数。
     *
     * @param classDescriptor 类的描述符
     * @return 相应的集合，可能为空。
     */
    Collection<ClassConstructorDescriptor> getConstructors(ClassDescriptor classDescriptor);

    /**
     * 为给定类提供名称集合。
     *
     * @param classDescriptor 类的描述符
     * @return 相应的集合，可能为空。
     */
    Collection<Name> getNestedClassNames(ClassDescriptor classDescriptor);

    /**
     * 提供给定类的超类型。
     *
     * @param classDescriptor 类的描述符
     * @return 相应的集合，可能为空。
     */
    Collection<KotlinType> getSupertypes(ClassDescriptor classDescriptor);


    /**
     * Stateless singleton that contributes nothing. Each method checks its arguments, then returns
     * CollectionsKt.emptyList(). Use it where a provider is required but no members should be added.
     */
    final class EmptyScopeProvider implements SyntheticScopeProvider {
        public static final EmptyScopeProvider INSTANCE = new EmptyScopeProvider();

        private EmptyScopeProvider() {
        }

        @Override
        public Collection<SimpleFunctionDescriptor> getFunctions(Name name, ClassDescriptor classDescriptor) {
            Intrinsics.checkNotNullParameter(name, "name");
            Intrinsics.checkNotNullParameter(classDescriptor, "classDescriptor");
            return CollectionsKt.emptyList();
        }

        @Override
        public Collection<ClassConstructorDescriptor> getConstructors(ClassDescriptor classDescriptor) {
            Intrinsics.checkNotNullParameter(classDescriptor, "classDescriptor");
            return CollectionsKt.emptyList();
        }

        @Override
        public Collection<Name> getNestedClassNames(ClassDescriptor classDescriptor) {
            Intrinsics.checkNotNullParameter(classDescriptor, "classDescriptor");
            return CollectionsKt.emptyList();
        }

        @Override
        public Collection<KotlinType> getSupertypes(ClassDescriptor classDescriptor) {
            Intrinsics.checkNotNullParameter(classDescriptor, "classDescriptor");
            return CollectionsKt.emptyList();
        }
    }
}
