/*
 * Reflection helpers for SEM APIs that log and return null or -1 instead of throwing. Class
 * loading feeds field lookup, which feeds getIntField. Method lookup feeds invoke, which every Se*
 * wrapper in this package uses to call firmware methods that may not exist.
 */
package unnamed;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SeReflect {

    public static Class loadClass(String className) {
        Class clazz = null;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            Log.d("GameLive-LibSe::Reflect", "Cannot load class: " + className + " : " + e.getMessage());
        } catch (LinkageError e) {
            Log.d("GameLive-LibSe::Reflect", "Cannot load class: " + className + " : " + e.getMessage());
        }
        return clazz;
    }

    public static Method findMethod(Class clazz, String methodName, Class... typeArgs) {
        Method m = null;
        if (clazz != null) {
            try {
                // getMethod finds only public methods, inherited ones included. A missing method
                // is logged at error level and leaves null.
                m = clazz.getMethod(methodName, typeArgs);
            } catch (NoSuchMethodException e) {
                Log.e("GameLive-LibSe::Reflect", "Cannot load method: " + methodName + " " + e.getMessage());
            }
        }
        return m;
    }

    /**
     * Calls a public method of clazz on target (null for a static method) and returns its result.
     * Null when the method is absent, as on devices without the Samsung platform, or the call
     * fails, so the call then does nothing.
     */
    public static Object invoke(Class clazz, Object target, String methodName, Class[] typeArgs, Object... args) {
        Method m = findMethod(clazz, methodName, typeArgs);
        try {
            return m == null ? null : m.invoke(target, args);
        } catch (Exception e) {
            Log.d("GameLive-LibSe::Reflect", "Cannot call method: " + methodName + " " + e);
            return null;
        }
    }

    public static Field findField(Class clazz, String fieldName) {
        Field f = null;
        try {
            // getDeclaredField sees fields of any access declared on that class, not inherited
            // ones; a null class yields null.
            f = clazz == null ? null : clazz.getDeclaredField(fieldName);
        } catch (NoSuchFieldException e) {
            Log.d("GameLive-LibSe::Reflect", "Cannot getDeclaredField : " + fieldName + " " + e.getMessage());
        } catch (SecurityException e2) {
            Log.d("GameLive-LibSe::Reflect", "Cannot getDeclaredField : " + fieldName + " " + e2.getMessage());
        }
        return f;
    }

    public static int getIntField(String className, String fieldName) {
        int val = -1;
        Class clazz;
        try {
            clazz = SeReflect.loadClass(className);
            Field field = SeReflect.findField(clazz, fieldName);
            // Also -1 when the class or field is missing, the field is not static, not accessible,
            // or not an int.
            val = field == null ? -1 : (Integer) field.get(null);
        } catch (Exception e) {
            Log.e("GameLive-LibSe::Reflect", "Failed to fetch the value of field " + className + fieldName);
            e.printStackTrace();
        }
        return val;
    }
}
