/*
 * Looks up a public field (inherited ones included, since it uses getField) and returns null
 * instead of throwing when it can't.
 */
package unnamed;

import android.util.Log;

import java.lang.reflect.Field;

public class FieldReflector {

    public static Field getField(Class clazz, String fieldName) {
        Field f = null;
        try {
            // A null class skips the lookup and yields null; a missing field or SecurityException
            // is logged at debug level and also yields null.
            f = clazz == null ? null : clazz.getField(fieldName);
        } catch (NoSuchFieldException e) {
            Log.d("GameLive-LibWrapper::ReflectUtils", "Cannot load field: " + fieldName + " " + e.getMessage());
        } catch (SecurityException e2) {
            Log.d("GameLive-LibWrapper::ReflectUtils", "Cannot load field: " + fieldName + " " + e2.getMessage());
        }
        return f;
    }

}
