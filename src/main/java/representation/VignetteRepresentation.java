package representation;

public class VignetteRepresentation extends EditorParams {
    public VignetteRepresentation() {
        super("VIGNETTE");
    }
}
