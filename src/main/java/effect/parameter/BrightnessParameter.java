package effect.parameter;

public class BrightnessParameter extends IntParameter{

    public static String TYPE_NAME="ParameterBrightness";
    protected BrightnessParameter(){
        super(0,0,0,0);
    }

    float[] matrix = new float[20];
    public float[] getColorMatrix(){
        // Writes value divided by max into slot 3 of the matrix array. With the constructor's max
        // of 0 the result is infinite or NaN.
        matrix[3]=1f*getValue()/getMax();
        return matrix;
    }

    @Override
    public String getTitle() {
        return TYPE_NAME;
    }
}
