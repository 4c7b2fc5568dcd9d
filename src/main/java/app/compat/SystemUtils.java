/*
 * Static lookups of platform settings: named resources from the android package in the system
 * Resources, and system properties read by reflection, plus device and theme checks built on them.
 * The resource lookups fall back to the given default when the name is null or no such resource
 * exists, and property reads give null on failure.
 */
package app.compat;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;


public class SystemUtils {
    public static boolean getSystemBoolean(String name, boolean defaultValue) {
        if (name == null) {
            return defaultValue;
        }
        Resources resources = Resources.getSystem();
        // getIdentifier returns 0 when no resource of that name and type exists, which is why 0
        // selects the default.
        int id = resources.getIdentifier(name, "bool", "android");
        if (id != 0) {
            return resources.getBoolean(id);
        }
        return defaultValue;
    }

    public static int getSystemDimenPixelSize(String name, int defaultValue) {
        if (name == null) {
            return defaultValue;
        }
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier(name, "dimen", "android");
        if (id != 0) {
            return resources.getDimensionPixelSize(id);
        }
        return defaultValue;
    }

    /**
     * Returns 0 for a null name as well as for an unknown one, so callers cannot tell the two
     * apart.
     */
    public static int getSystemId(String name) {
        if (name == null) {
            return 0;
        }
        Resources resources = Resources.getSystem();
        return resources.getIdentifier(name, "id", "android");
    }

    public static String getSystemString(String name, String defaultValue) {
        if (name == null) {
            return defaultValue;
        }
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier(name, "string", "android");
        if (id != 0) {
            return resources.getString(id);
        }
        return defaultValue;
    }

    public static String getDisplayProductName() {
        return getSystemProperty("ro.vendor.product.display");
    }

    public static String getSystemProperty(String key) {
        ClassLoader cl = ClassLoader.getSystemClassLoader();
        try {
            // SystemProperties is not public API, so the class and its static get(String) are
            // reached by reflection; the Class object passed to invoke is ignored for a static
            // method. Any reflection failure prints a trace and gives null.
            Class sp = cl.loadClass("android.os.SystemProperties");
            Method declaredMethod = sp.getMethod("get", String.class);
            declaredMethod.setAccessible(true);
            return (String) declaredMethod.invoke(sp, key);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e2) {
            e2.printStackTrace();
        } catch (IllegalAccessException e3) {
            e3.printStackTrace();
        } catch (InvocationTargetException e4) {
            e4.printStackTrace();
        }
        return null;
    }

    public static boolean isGamingDevice() {
        String info = getSystemProperty("ro.product.name");
        // A null value, meaning the property could not be read, counts as false, as in the two
        // checks below.
        return info != null && (info.contains("moba") || info.contains("doom"));
    }

    public static boolean isSupported(String feature) {
        // Returns true for every feature name.
        return true;
    }

    public static boolean isPcMode() {
        String mode = getSystemProperty("persist.sys.zui.pcmode");
        // Matches any value containing the character 1, not only an exact "1".
        return mode != null && mode.contains("1");
    }

    public static boolean isPadDevice() {
        String type = getSystemProperty("ro.config.zui.devicetype");
        return type != null && type.contains("PAD");
    }

    public static boolean isFloatingTheme(Context context) {
        Boolean result = Boolean.FALSE;
        TypedValue value = new TypedValue();
        // True only when the theme resolves the attribute and its data is non-zero.
        if (!context.getTheme().resolveAttribute(android.R.attr.windowIsFloating, value, true) || value.data == 0) {
            return result;
        }
        return Boolean.TRUE;
    }
}
