/*
 * Defines a hook that may replace the type computed for a class id. The identity implementation
 * null-checks both arguments and returns the computed type unchanged, which suits places where no
 * adjustment is wanted.
 */
package app.descriptor;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.jvm.internal.impl.name.ClassId;
import kotlin.reflect.jvm.internal.impl.types.SimpleType;

public interface TypePostProcessor {
    SimpleType postProcess(ClassId classId, SimpleType computedType);

    final class IdentityTypePostProcessor implements TypePostProcessor {
        public static final IdentityTypePostProcessor INSTANCE = new IdentityTypePostProcessor();

        private IdentityTypePostProcessor() {
        }

        @Override
        public SimpleType postProcess(ClassId classId, SimpleType computedType) {
            Intrinsics.checkNotNullParameter(classId, "classId");
            Intrinsics.checkNotNullParameter(computedType, "computedType");
            return computedType;
        }
    }
}
