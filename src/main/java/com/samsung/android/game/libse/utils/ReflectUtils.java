/*
 * Reflection helpers that look up classes, constructors, methods and fields, logging and returning
 * null instead of throwing when a lookup fails. getIntField chains classForName and
 * getDeclaredField to read a static int and gives -1 on any failure, so callers can load platform
 * constants without guarding each step.
 */
package com.samsung.android.game.libse.utils;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtils {

    private static final String TAG = "GameLive-LibSe::Reflect";

    public static Class classForName(String name) {
        Class cls = null;

        try {
            cls = Class.forName(name);
        } catch (ClassNotFoundException | LinkageError error) {
            Log.d(TAG, "Cannot load class: " + name + " : " + error.getMessage());
            return null;
        }

        return cls;
    }

    public static Constructor getConstructor(Class cls, Class... parameterTypes) {
        Constructor ctor = null;

        // A null class, for example from a failed classForName, yields null without logging.
        if (cls != null) {
            try {
                ctor = cls.getConstructor(parameterTypes);
            } catch (NoSuchMethodException e) {
                Log.e(TAG, "Cannot load constructor : " + e.getMessage());
            }
        }

        return ctor;
    }

    public static Method getMethod(Class cls, String name, Class... parameterTypes) {
        Method method = null;

        if (cls != null) {
            try {
                // getMethod finds only public methods, inherited ones included, and the parameter
                // types must match exactly.
                method = cls.getMethod(name, parameterTypes);
            } catch (NoSuchMethodException e) {
                Log.e(TAG, "Cannot load method: " + name + " " + e.getMessage());
            }
        }

        return method;
    }

    public static Field getField(Class cls, String name) {
        Field field = null;

        if (cls != null) {
            try {
                field = cls.getField(name);
            } catch (NoSuchFieldException | SecurityException e) {
                Log.d(TAG, "Cannot getField : " + name + " " + e.getMessage());
            }
        }

        return field;
    }

    public static Field getDeclaredField(Class cls, String name) {
        Field field = null;

        if (cls != null) {
            try {
                // getDeclaredField sees fields of any access declared on this class only, not
                // inherited ones.
                field = cls.getDeclaredField(name);
            } catch (NoSuchFieldException | SecurityException e) {
                Log.d(TAG, "Cannot getDeclaredField : " + name + " " + e.getMessage());
            }
        }

        return field;
    }

    public static int getIntField(String className, String fieldName) {
        int ret = -1;
        try {
            Class gameLibSeClass = classForName(className);

            Field tempField = getDeclaredField(gameLibSeClass, fieldName);
            if (tempField == null) {
                return -1;
            }

            // get(null) reads a static field; a non-static, inaccessible or non-int field throws
            // here and falls to the catch, leaving -1.
            ret = (Integer)tempField.get(null);
        } catch (Exception e) {
            Log.e(TAG, "Failed to fetch the value of field " + className + fieldName);
            e.printStackTrace();
        }
        return ret;
    }
}
