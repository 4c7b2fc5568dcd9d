/*
 * Holds one reflected Method plus the arguments set by withArgs, and invokes it, turning checked
 * reflection failures and a NullPointerException into a null result.
 */
package app.compat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectMethod {
    private Object[] args;
    private Method method;
    private ReflectHelper owner;

    public ReflectMethod(ReflectHelper owner, Method method) {
        this.owner = owner;
        this.method = method;
    }

    /**
     * With no arguments set, the method is called with none; IllegalArgumentException from
     * mismatched arguments is not caught and reaches the caller.
     */
    public <T> T invoke(Object target, Class<T> resultType) {
        try {
            Method method = this.method;
            if (method != null) {
                Object[] objArr = this.args;
                if (objArr == null) {
                    return (T) method.invoke(target);
                }
                return (T) method.invoke(target, objArr);
            }
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        } catch (InvocationTargetException e2) {
            e2.printStackTrace();
            return null;
        } catch (NullPointerException e3) {
            e3.printStackTrace();
            return null;
        }
    }

    /**
     * Returns this so the call chains into invoke; the arguments stay stored for later invoke
     * calls on the same object.
     */
    public ReflectMethod withArgs(Object... args) {
        this.args = args;
        return this;
    }
}
