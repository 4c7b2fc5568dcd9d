/*
 * Three flexibility kinds, stored in JavaTypeAttributes and compared by its equals and hashCode.
 */
package javatypes;

public enum Flexibility {
    INFLEXIBLE,
    FLEXIBLE_UPPER_BOUND,
    FLEXIBLE_LOWER_BOUND
}
