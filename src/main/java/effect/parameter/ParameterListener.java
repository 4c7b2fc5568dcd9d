package effect.parameter;

/**
 * Told when a parameter's control changes its value; an editor, which commits its representation.
 */
public interface ParameterListener {
    void commitLocalRepresentation();
}
