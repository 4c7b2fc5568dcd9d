/*
 * Defines a predicate that decides whether a function descriptor may be added to a class
 * descriptor. It includes two stateless singleton filters: one accepts every function, and the
 * other rejects functions annotated with the platform-dependent name from PlatformDependentNames.
 */
package app.descriptor;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.SimpleFunctionDescriptor;

public interface MemberFilter {
    /**
     * 检查是否应该添加给定的函数描述符。
     *
     * @param classDescriptor 成员将被添加到的类的描述符。
     * @param functionDescriptor 应该被添加到类中的函数的描述符。
     * @return 是否接受该函数。
     */
    boolean accept(ClassDescriptor classDescriptor, SimpleFunctionDescriptor functionDescriptor);

    /**
     * 始终返回true。
     */
    final class AcceptAllFilter implements MemberFilter {
        /**
         * This is the shared instance, and the filter holds no state.
         */
        public static final AcceptAllFilter INSTANCE = new AcceptAllFilter();

        private AcceptAllFilter() {
        }

        @Override
        public boolean accept(ClassDescriptor classDescriptor, SimpleFunctionDescriptor functionDescriptor) {
            Intrinsics.checkNotNullParameter(classDescriptor, "classDescriptor");
            Intrinsics.checkNotNullParameter(functionDescriptor, "functionDescriptor");
            // Both arguments are null-checked even though the result ignores them, so a null
            // argument throws instead of being accepted.
            return true;
        }
    }

    /**
     * 函数带有 PlatformDependent 标记时返回false。
     */
    final class ExcludePlatformDependentFilter implements MemberFilter {
        public static final ExcludePlatformDependentFilter INSTANCE = new ExcludePlatformDependentFilter();

        private ExcludePlatformDependentFilter() {
        }

        @Override
        public boolean accept(ClassDescriptor classDescriptor, SimpleFunctionDescriptor functionDescriptor) {
            Intrinsics.checkNotNullParameter(classDescriptor, "classDescriptor");
            Intrinsics.checkNotNullParameter(functionDescriptor, "functionDescriptor");
            // The annotation is looked up by its fully qualified name on the function's own
            // annotations. A function without that annotation is accepted, and a function with it
            // is rejected.
            return !functionDescriptor.getAnnotations().hasAnnotation(PlatformDependentNames.getPlatformDependentFqName());
        }
    }
}
