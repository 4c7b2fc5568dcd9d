/*
 * Looks up declared methods of a class loaded by name and calls them on target: getMethod wraps a
 * found Method in a ReflectMethod, and invokeMethod supplies the arguments and invokes it, giving
 * null when the method is not found.
 */
package app.compat;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ReflectHelper {
    private String className;
    private Class<?> clazz;
    private Map<String, Method> methodCache;
    protected Object target;

    protected <T> T invokeMethod(String methodName, Class<?>[] argsTypes, Class<T> returnType, Object... args) {
        ReflectMethod reflectedMethod = getMethod(methodName, argsTypes);
        if (reflectedMethod == null) {
            return null;
        }
        return reflectedMethod.withArgs(args).invoke(this.target, returnType);
    }

    public ReflectHelper(String className) {
        this.className = className;
        try {
            // A load failure only prints the trace and leaves clazz null, which toString reports
            // as "null".
            this.clazz = Class.forName(className);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.methodCache = new HashMap<>();
    }

    @Override
    public String toString() {
        Class<?> cls = this.clazz;
        return cls == null ? "null" : "class:" + cls.getName();
    }

    public ReflectMethod getMethod(String methodName, Class<?>... argsTypes) {
        try {
            // getDeclaredMethod sees only methods declared by this class, not inherited ones, and
            // setAccessible lets non-public ones be called.
            Method method = this.clazz.getDeclaredMethod(methodName, argsTypes);
            method.setAccessible(true);
            return new ReflectMethod(this, method);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return null;
        }
    }
}
