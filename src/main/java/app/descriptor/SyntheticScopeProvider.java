package app.descriptor;

import h8.o_2;

import ha.f_2;

import i9.d_2;
import i9.e_2;
import i9.z0_2;

import java.util.Collection;

import t8.k_2;

import app.types.g0_2;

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
    Collection<z0_2> getFunctions(f_2 name, e_2 classDescriptor);

    /**
     * 为给定类提供构造函数。
     *
     * @param classDescriptor 类的描述符
     * @return 相应的集合，可能为空。
     */
    Collection<d_2> getConstructors(e_2 classDescriptor);

    /**
     * 为给定类提供名称集合。
     *
     * @param classDescriptor 类的描述符
     * @return 相应的集合，可能为空。
     */
    Collection<f_2> getNestedClassNames(e_2 classDescriptor);

    /**
     * 提供给定类的超类型。
     *
     * @param classDescriptor 类的描述符
     * @return 相应的集合，可能为空。
     */
    Collection<g0_2> getSupertypes(e_2 classDescriptor);


    /**
     * Stateless singleton that contributes nothing. Each method checks its arguments, then returns
     * o_2.g(). Use it where a provider is required but no members should be added.
     */
    final class EmptyScopeProvider implements SyntheticScopeProvider {
        public static final EmptyScopeProvider INSTANCE = new EmptyScopeProvider();

        private EmptyScopeProvider() {
        }

        @Override
        public Collection<z0_2> getFunctions(f_2 name, e_2 classDescriptor) {
            k_2.f(name, "name");
            k_2.f(classDescriptor, "classDescriptor");
            return o_2.g();
        }

        @Override
        public Collection<d_2> getConstructors(e_2 classDescriptor) {
            k_2.f(classDescriptor, "classDescriptor");
            return o_2.g();
        }

        @Override
        public Collection<f_2> getNestedClassNames(e_2 classDescriptor) {
            k_2.f(classDescriptor, "classDescriptor");
            return o_2.g();
        }

        @Override
        public Collection<g0_2> getSupertypes(e_2 classDescriptor) {
            k_2.f(classDescriptor, "classDescriptor");
            return o_2.g();
        }
    }
}
