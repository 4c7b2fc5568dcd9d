package filter;

/**
 * What an ImageFilter is set up from: the filter's representation (EditorParams) in the stack.
 */
public interface FilterParameter {
}
