/*
 * Acts as its own SurfaceTextureListener. When the texture becomes available a RenderThread
 * starts, size changes are passed to it through resize, and destruction calls finish, which blocks
 * the UI thread until the loop has ended and EGL is torn down. The renderer, the config chooser
 * and the version have to be set before the texture becomes available, because the thread reads
 * them when it starts. Size and stop requests cross between threads only through fields guarded by
 * the RenderThread's monitor.
 */
package com.samsung.android.game.gamelive.egl;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * TextureView drawn with OpenGL ES, as GLSurfaceView draws a SurfaceView. Once its texture is
 * available a render thread makes an EGL context on it and calls the renderer: onSurfaceCreated,
 * onSurfaceChanged for the first and each later size, onDrawFrame about 60 times a second, and
 * onSurfaceDestroyed, on the same thread, when the texture goes away.
 */
public class GLTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    /**
     * Attribute key given to eglCreateContext together with version's client version, 2 for
     * OpenGLES20.
     */
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

    public enum GLESVersion {
        OpenGLES20(2);

        private final int clientVersion;

        GLESVersion(int clientVersion) {
            this.clientVersion = clientVersion;
        }
    }

    public interface Renderer {
        void onSurfaceCreated(GL10 gl, EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        void onDrawFrame(GL10 gl);

        void onSurfaceDestroyed(GL10 gl);
    }

    private GLESVersion version = GLESVersion.OpenGLES20;
    private Renderer renderer;
    private ConfigChooser configChooser;
    /**
     * Set only between the texture becoming available and its destruction.
     */
    private RenderThread renderThread;

    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setVersion(GLESVersion version) {
        this.version = version;
    }

    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
    }

    public void setEGLConfigChooser(ConfigChooser configChooser) {
        this.configChooser = configChooser;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        renderThread = new RenderThread(surface, width, height);
        renderThread.start();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        renderThread.resize(width, height);
    }

    /**
     * Waits for the render thread to finish, so the renderer has released its GL objects before
     * the texture is released.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        renderThread.finish();
        renderThread = null;
        // Returning true lets TextureView release the SurfaceTexture itself once the thread is
        // done.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    private class RenderThread extends Thread {
        private final SurfaceTexture texture;
        private int width;
        private int height;
        /**
         * Starts true so the first pass of the loop reports the initial size through
         * onSurfaceChanged.
         */
        private boolean sizeChanged = true;
        private boolean finished = false;

        RenderThread(SurfaceTexture texture, int width, int height) {
            super("GLTextureView");
            this.texture = texture;
            this.width = width;
            this.height = height;
        }

        /**
         * Only records the size; the loop reads it on its next pass.
         */
        synchronized void resize(int width, int height) {
            this.width = width;
            this.height = height;
            sizeChanged = true;
        }

        /**
         * The flag is set under the monitor, which the loop checks each pass, and join then blocks
         * the caller until run has returned.
         */
        void finish() {
            synchronized (this) {
                finished = true;
            }
            try {
                join();
            } catch (InterruptedException e) {
                // Keeps the interrupt status; in that case the render thread may still be running.
                Thread.currentThread().interrupt();
            }
        }

        @Override
        public void run() {
            EGL10 egl = (EGL10) EGLContext.getEGL();
            EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            egl.eglInitialize(display, new int[2]);
            EGLConfig config = configChooser.chooseConfig(egl, display);
            EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT,
                    new int[]{EGL_CONTEXT_CLIENT_VERSION, version.clientVersion, EGL10.EGL_NONE});
            EGLSurface surface = egl.eglCreateWindowSurface(display, config, texture, null);
            // Binds context and surface to this thread, so every renderer call below has to run
            // here.
            egl.eglMakeCurrent(display, surface, surface, context);
            GL10 gl = (GL10) context.getGL();

            renderer.onSurfaceCreated(gl, config);
            while (true) {
                int w, h;
                boolean changed;
                // Size and flag are read and the flag cleared under one lock, so a resize arriving
                // meanwhile is either taken now or sets the flag again for the next pass.
                synchronized (this) {
                    if (finished) {
                        break;
                    }
                    w = width;
                    h = height;
                    changed = sizeChanged;
                    sizeChanged = false;
                }
                if (changed) {
                    renderer.onSurfaceChanged(gl, w, h);
                }
                renderer.onDrawFrame(gl);
                egl.eglSwapBuffers(display, surface);
                try {
                    // A 16 ms pause gives somewhat under 60 passes a second once drawing time is
                    // added.
                    Thread.sleep(16);
                } catch (InterruptedException e) {
                    // An interrupt ends the loop just as finish does, and the teardown below still
                    // runs.
                    break;
                }
            }
            // Called while the context is still current, so the renderer can delete its GL
            // objects.
            renderer.onSurfaceDestroyed(gl);

            // Unbinds the context before the surface and context are destroyed.
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            egl.eglDestroySurface(display, surface);
            egl.eglDestroyContext(display, context);
            egl.eglTerminate(display);
        }
    }
}
