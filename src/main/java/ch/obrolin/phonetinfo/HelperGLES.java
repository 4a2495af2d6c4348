/*
 * Reads the GL vendor, renderer and version strings by making an OpenGL ES 2 context current on a
 * 1×1 off-screen pbuffer, then tears everything down again. getOpenGLESInformation runs
 * readOpenGLESInformation once under the class lock and keeps the read-only result in a static
 * field for every later call. A failure at any step returns what was read so far, so callers must
 * handle a list shorter than three.
 */
package ch.obrolin.phonetinfo;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads the GL vendor, renderer and version from an off-screen OpenGL ES context. The context is
 * made once; the tabs ask for the list several times per build, so the answer is kept.
 */
public class HelperGLES {

    private static final String TAG = "PhoNetInfo";
    /**
     * Null until the first call; an empty result is cached too, so a failed read is not retried
     * while the process lives.
     */
    private static List<String> sInformation;

    /**
     * @return GL vendor (0), renderer (1) and version (2), or an empty list where no GLES context
     * can be made
     */
    public static synchronized List<String> getOpenGLESInformation() {
        // The method is synchronized, so the check and the assignment happen together and
        // concurrent first calls create only one EGL context.
        if (sInformation == null) {
            sInformation = Collections.unmodifiableList(readOpenGLESInformation());
        }
        return sInformation;
    }

    private static List<String> readOpenGLESInformation() {
        List<String> information = new ArrayList<>();
        EGLDisplay display = null;
        EGLContext context = null;
        EGLSurface surface = null;
        try {
            display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            // eglInitialize writes the EGL major and minor version into version[0] and version[1];
            // they are not used further.
            if (display == null || display == EGL14.EGL_NO_DISPLAY
                    || !EGL14.eglInitialize(display, version, 0, version, 1)) {
                return information;
            }
            // Asks for a config that can render OpenGL ES 2 and back a pbuffer, since there is no
            // window to draw into.
            int[] configAttributes = {
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                    EGL14.EGL_NONE };
            EGLConfig[] configs = new EGLConfig[1];
            int[] numConfigs = new int[1];
            // Only one config is requested; numConfigs[0] of 0 means none matched and configs[0]
            // stays unset.
            if (!EGL14.eglChooseConfig(display, configAttributes, 0, configs, 0, 1, numConfigs, 0)
                    || numConfigs[0] == 0) {
                return information;
            }
            // Client version 2 matches the ES2 renderable bit asked of the config.
            context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                    new int[] { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE }, 0);
            // glGetString needs a current context; a 1×1 pbuffer is the surface it is made current
            // on.
            surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                    new int[] { EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE }, 0);
            if (context == null || surface == null
                    || !EGL14.eglMakeCurrent(display, surface, surface, context)) {
                return information;
            }
            // The loop order fixes the indices: vendor 0, renderer 1, version 2.
            for (int name : new int[] { GLES20.GL_VENDOR, GLES20.GL_RENDERER, GLES20.GL_VERSION }) {
                String value = GLES20.glGetString(name);
                // Stops at the first null so no later value moves into a wrong index; a null
                // renderer leaves only the vendor.
                if (value == null) break;
                information.add(value);
            }
        } catch (Throwable e) {
            // No EGL or GLES library: no information
            Log.d(TAG, "Exception in getOpenGLESInformation. HelperGLES.java: " + e);
        } finally {
            // Runs on every path once a display was got: unbinds the context first so surface and
            // context can be destroyed, then terminates the display.
            if (display != null && display != EGL14.EGL_NO_DISPLAY) {
                EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                if (surface != null) EGL14.eglDestroySurface(display, surface);
                if (context != null) EGL14.eglDestroyContext(display, context);
                EGL14.eglTerminate(display);
            }
        }
        return information;
    }
}
