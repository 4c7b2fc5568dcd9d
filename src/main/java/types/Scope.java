package types;

/**
 * The region a declaration is declared in.
 */
public interface Scope {
}
