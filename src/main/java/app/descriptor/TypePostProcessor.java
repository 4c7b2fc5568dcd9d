package app.descriptor;

import ha.b_2;

import t8.k_2;

import app.types.o0_2;

public interface TypePostProcessor {
    /**
     * Lets a type computed for a class id be replaced after it has been computed.
     */
    o0_2 postProcess(b_2 classId, o0_2 computedType);

    /**
     * Returns computedType unchanged, for when no adjustment is wanted.
     */
    final class IdentityTypePostProcessor implements TypePostProcessor {
        public static final IdentityTypePostProcessor INSTANCE = new IdentityTypePostProcessor();

        private IdentityTypePostProcessor() {
        }

        @Override
        public o0_2 postProcess(b_2 classId, o0_2 computedType) {
            k_2.f(classId, "classId");
            k_2.f(computedType, "computedType");
            return computedType;
        }
    }
}
