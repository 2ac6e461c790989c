/*
 * Builds the EGL attribute list once from the requested sizes. chooseConfig then asks EGL twice,
 * first for the number of matching configs and then for the configs themselves. eglChooseConfig
 * treats sizes as minimums, so each candidate is rechecked by matchesExactly, and the first one
 * whose sizes are all equal is returned.
 */
package com.samsung.android.game.gamelive.egl;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks the first OpenGL ES 2 window config with exactly the given channel, depth and stencil
 * sizes; throws IllegalArgumentException when the display has none.
 */
public class ConfigChooser implements GLSurfaceView.EGLConfigChooser {

    private static final int EGL_OPENGL_ES2_BIT = 4;

    private final int[] attributes;

    public ConfigChooser(int red, int green, int blue, int alpha, int depth, int stencil) {
        // Attribute and value pairs ending in EGL_NONE; the six size pairs sit first, keys at
        // indexes 0 to 10, and matchesExactly depends on that order.
        attributes = new int[]{
                EGL10.EGL_RED_SIZE, red,
                EGL10.EGL_GREEN_SIZE, green,
                EGL10.EGL_BLUE_SIZE, blue,
                EGL10.EGL_ALPHA_SIZE, alpha,
                EGL10.EGL_DEPTH_SIZE, depth,
                EGL10.EGL_STENCIL_SIZE, stencil,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE};
    }

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        int[] count = new int[1];
        // A null array asks only for the count, which is used to size the array for the second
        // call.
        if (!egl.eglChooseConfig(display, attributes, null, 0, count) || count[0] == 0) {
            throw new IllegalArgumentException("no EGL config matches");
        }
        EGLConfig[] configs = new EGLConfig[count[0]];
        if (!egl.eglChooseConfig(display, attributes, configs, configs.length, count)) {
            throw new IllegalArgumentException("no EGL config matches");
        }
        for (int i = 0; i < count[0]; i++) {
            if (configs[i] != null && matchesExactly(egl, display, configs[i])) {
                return configs[i];
            }
        }
        throw new IllegalArgumentException("no EGL config matches");
    }

    private boolean matchesExactly(EGL10 egl, EGLDisplay display, EGLConfig config) {
        int[] value = new int[1];
        // i takes 0, 2, … 10, the six size keys; the renderable type pair is left to
        // eglChooseConfig. A config with alpha 8 fails when alpha 0 was asked for.
        for (int i = 0; i < 12; i += 2) {
            if (!egl.eglGetConfigAttrib(display, config, attributes[i], value)
                    || value[0] != attributes[i + 1]) {
                return false;
            }
        }
        return true;
    }
}
