package builtins;

import i9.l0_2;

/**
 * Adds no members to l0_2. It serves only as a named type.
 */
public interface BuiltInsProvider extends l0_2 {
}
