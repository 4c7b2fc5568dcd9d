/*
 * Reads float resources by calling Resources.getFloat through reflection on a target object.
 */
package app.compat;

public class ResourcesReflector extends ReflectHelper {
    /**
     * getFloat and setTarget both use this shared instance, so one target serves every
     * ResourcesReflector.
     */
    private static ResourcesReflector instance = new ResourcesReflector();

    public ResourcesReflector() {
        super("android.content.res.Resources");
    }

    public float getFloat(int id) {
        try {
            // A failed lookup or call returns null, whose unboxing throws the caught
            // NullPointerException and yields 0.0f.
            return instance.invokeMethod("getFloat", new Class[]{Integer.TYPE}, Float.TYPE, id).floatValue();
        } catch (NullPointerException e) {
            e.printStackTrace();
            return 0.0f;
        }
    }

    public void setTarget(Object target) {
        instance.target = target;
    }
}
