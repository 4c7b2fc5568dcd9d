/*
 * Names the watermark panel's parameter through getTitle; the value and its range are kept by
 * BasicIntParameter.
 */
package effect.parameter;

/**
 * The parameter of the watermark panel.
 */
public class WatermarkParameter extends BasicIntParameter {
    public static String TYPE_NAME = "ParameterWatermark";

    public WatermarkParameter(int identifier, int value, int min, int max) {
        super(identifier, value, min, max);
    }

    @Override
    public String getTitle() {
        return TYPE_NAME;
    }
}
