/*
 * Names the sticker panel's parameter through getTitle; the value and its range are kept by
 * BasicIntParameter.
 */
package effect.parameter;

/**
 * The parameter of the sticker panel.
 */
public class StickersParameter extends BasicIntParameter {
    public static String TYPE_NAME = "ParameterStickers";

    public StickersParameter(int identifier, int value, int min, int max) {
        super(identifier, value, min, max);
    }

    @Override
    public String getTitle() {
        return TYPE_NAME;
    }
}
