package app.descriptor;

import i9.e_2;
import i9.z0_2;

import t8.k_2;

/**
 * Decides per function whether it is added to a class. The shown implementations are stateless
 * singletons.
 */
public interface MemberFilter {
    /**
     * 检查是否应该添加给定的函数描述符。
     *
     * @param classDescriptor 成员将被添加到的类的描述符。
     * @param functionDescriptor 应该被添加到类中的函数的描述符。
     * @return 是否接受该函数。
     */
    boolean accept(e_2 classDescriptor, z0_2 functionDescriptor);

    /**
     * 始终返回true。
     */
    final class AcceptAllFilter implements MemberFilter {
        public static final AcceptAllFilter INSTANCE = new AcceptAllFilter();

        private AcceptAllFilter() {
        }

        @Override
        public boolean accept(e_2 classDescriptor, z0_2 functionDescriptor) {
            k_2.f(classDescriptor, "classDescriptor");
            k_2.f(functionDescriptor, "functionDescriptor");
            // Accepts every function. The arguments are still checked even though they are unused.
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
        public boolean accept(e_2 classDescriptor, z0_2 functionDescriptor) {
            k_2.f(classDescriptor, "classDescriptor");
            k_2.f(functionDescriptor, "functionDescriptor");
            // Matches by the fully qualified name kotlin.internal.PlatformDependent. The class
            // descriptor is checked but not consulted.
            return !functionDescriptor.k().i(PlatformDependentNames.getPlatformDependentFqName());
        }
    }
}
