/*
 * Bundles a model file name, a labels file name and a numeric version, and offers preset
 * instances. DEFAULT refers to the same object as CLS68_MODEL_ALT. The fields are set only in the
 * constructor and have no setters.
 */
package vision.labels;

public class ModelConfig {

    public ModelConfig(String modelFile, String labelsFile, int version) {
        this.version = version;
        this.modelFile = modelFile;
        this.labelsFile = labelsFile;
    }

    private String modelFile;
    private String labelsFile;
    private int version;


    public static final ModelConfig CLS68_MODEL = new ModelConfig("cls-68-v1.bin", "labels-68.txt", 100120068);
    public static final ModelConfig CLS68_MODEL_ALT = new ModelConfig("cls-68-v1.bin", "labels-68.txt", 100120068);
    public static final ModelConfig DEFAULT = CLS68_MODEL_ALT;

    public String getLabelsFile() {
        return labelsFile;
    }

    public String getModelFile() {
        return modelFile;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public String toString() {
        // Returns just the model file name, so neither the labels file nor the version appears in
        // the text.
        return this.getModelFile();
    }
}
