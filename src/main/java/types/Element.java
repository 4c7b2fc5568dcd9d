package types;

/**
 * Anything that takes part in a program's structure: declarations and the scopes that hold them.
 */
public interface Element {
}
