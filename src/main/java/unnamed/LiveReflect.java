/*
 * Reflection helpers that return null or -1 instead of throwing. The helpers chain: loadClass
 * feeds findField, which feeds getIntField, to read a static int by class name.
 */
package unnamed;

import android.util.Log;

import java.lang.reflect.Field;

public class LiveReflect {

    public static Class loadClass(String className) {
        Class clazz = null;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            Log.d("GameLive-libaosp:Reflect", "Cannot load class: " + className + " : " + e.getMessage());
        } catch (LinkageError e2) {
            Log.d("GameLive-libaosp:Reflect", "Cannot load class: " + className + " : " + e2.getMessage());
        }
        return clazz;
    }

    public static Field findField(Class clazz, String fieldname) {
        Field f = null;
        try {
            // getDeclaredField finds fields of any access declared on that class itself, but not
            // inherited ones.
            f = clazz == null ? null : clazz.getDeclaredField(fieldname);
        } catch (NoSuchFieldException e) {
            Log.d("GameLive-libaosp:Reflect", "Cannot getDeclaredField : " + fieldname + " " + e.getMessage());
        } catch (SecurityException e2) {
            Log.d("GameLive-libaosp:Reflect", "Cannot getDeclaredField : " + fieldname + " " + e2.getMessage());
        }
        return f;
    }

    public static int getIntField(String className, String fieldName) {
        int val = -1;
        Class clazz;
        try {
            clazz = LiveReflect.loadClass(className);
            Field field = LiveReflect.findField(clazz, fieldName);
            // field.get(null) reads a static field; a non-static, inaccessible or non-Integer
            // field throws, and the catch turns that into -1, as a missing class or field does.
            val = field == null ? -1 : (Integer) field.get(null);
        } catch (Exception e) {
            Log.e("GameLive-libaosp:Reflect", "Failed to fetch the value of field " + className + fieldName);
            e.printStackTrace();
        }
        return val;
    }
}
