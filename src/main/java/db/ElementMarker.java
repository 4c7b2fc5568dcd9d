package db;

/**
 * Marks the elements that the type system model handles, as a marker interface.
 */
public interface ElementMarker {
}
