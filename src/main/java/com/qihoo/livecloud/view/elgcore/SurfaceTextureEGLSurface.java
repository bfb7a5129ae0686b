/*
 * Runs a dedicated GL thread that owns an EGL context through EglCoreProxy and re-renders an
 * external-OES texture onto a display SurfaceTexture and, when one is set, a record
 * SurfaceTexture. The texture is wrapped in an input SurfaceTexture that a producer fills. Other
 * threads only change plain fields under the shared mGLThreadManager monitor and notify it. The
 * thread wakes, creates or destroys EGL surfaces to match those fields, and draws only when a
 * frame was requested and a display surface exists. The call order is: init starts the thread;
 * setSurface lets it build the display surface and GL resources, which hands the input
 * SurfaceTexture out through onSurfaceTextureCreated; each onFrameAvailable requests one render;
 * release blocks until teardown ends. The built-in shaders apply brightness, contrast and
 * saturation, unless a render listener supplies shaders and draws itself.
 */
package com.qihoo.livecloud.view.elgcore;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.qihoo.livecloud.utils.PlayerLogger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Registered as the frame listener of the input SurfaceTexture it creates, so each frame the
 * producer queues turns into one render request.
 */
public class SurfaceTextureEGLSurface implements SurfaceTexture.OnFrameAvailableListener {

    private static final String TAG = "SurfaceSwap";

    /**
     * The single lock for all cross-thread state of GLThread: every setter, the render loop's wait
     * and the exit handshake synchronize, wait and notify on this object.
     */
    private final GLThreadManager mGLThreadManager = new GLThreadManager();
    /**
     * Null before init and again after release; each public method checks it, so calls outside
     * that window return -1 or false, or do nothing.
     */
    private GLThread mGLThread;

    /**
     * Called back on the GL thread; release clears it only after the thread has exited, so no
     * callback can see it become null mid-run.
     */
    private SurfaceTextureListener mListener;

    /**
     * All three callbacks run on the GL thread: created fires once the input texture exists after
     * the first display surface is built, destroyed fires during teardown before that
     * SurfaceTexture is released, and first-frame fires on the fourth display draw.
     */
    public interface SurfaceTextureListener {
        void onSurfaceTextureCreated(SurfaceTexture surface);

        void onSurfaceTextureDestroyed(SurfaceTexture surface);

        void onFirstFrameAvailable();
    }

    /**
     * Lets the caller replace either shader stage; if either stage is custom, onDraw replaces the
     * built-in draw call, and the name constants are the attribute and uniform names the built-in
     * setup binds.
     */
    public interface SurfaceTextureRenderListener {
        String VERTEX_ATTRIBUTE_POSITION = "aPosition";
        String VERTEX_ATTRIBUTE_TEXTURE_COORD = "aTextureCoord";
        String VERTEX_VARYING_TEXTURE_COORD = "vTextureCoord";
        String VERTEX_UNIFORM_TEXTURE_MATRIX = "uTextureMatrix";
        /**
         * Passes the quad positions through unchanged and transforms the texture coordinates by
         * the SurfaceTexture transform matrix.
         */
        @SuppressWarnings("unused")
        String VERTEX_DEFAULT_SHADER =
                "uniform mat4 uTextureMatrix;\n" +
                        "attribute vec4 aPosition;\n" +
                        "attribute vec4 aTextureCoord;\n" +
                        "varying vec2 vTextureCoord;\n" +
                        "void main() {\n" +
                        "    gl_Position = aPosition;\n" +
                        "    vTextureCoord = (uTextureMatrix * aTextureCoord).xy;\n" +
                        "}";

        String FRAGMENT_UNIFORM_TEXTURE = "sTexture";
        @SuppressWarnings("unused")
        String FRAGMENT_DEFAULT_SHADER =
                "#extension GL_OES_EGL_image_external : require\n" +
                        "precision mediump float;\n" +
                        "uniform samplerExternalOES sTexture;\n" +
                        "varying vec2 vTextureCoord;\n" +
                        "void main() {\n" +
                        "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
                        "}";

        /**
         * Called with GL_VERTEX_SHADER, then with GL_FRAGMENT_SHADER; a return of zero or less
         * selects the built-in shader for that stage.
         */
        int onCreateShader(int type);

        /**
         * Called right after glCreateProgram, before any shader is attached or the program is
         * linked.
         */
        void onCreateProgram(int program);

        /**
         * Called on every draw in place of the built-in draw whenever either stage is custom;
         * textureUnit is GL_TEXTURE0 and textureTarget is GL_TEXTURE_EXTERNAL_OES.
         */
        void onDraw(int program, FloatBuffer vertexs, FloatBuffer texCoords, float[] texMatrix, int textureUnit, int textureTarget, int textureId);

        /**
         * Called after linking, and only for shaders the listener created; built-in shaders are
         * deleted directly with glDeleteShader.
         */
        void onDeleteShader(int shader);

        /**
         * Called at teardown while the program still exists, just before it is deleted.
         */
        void onDeleteProgram(int program);
    }

    /**
     * Returns 0 when it starts the GL thread, and -1 when a thread already runs or the listener is
     * null. The render listener is stored before start, so the thread has it when it builds the
     * program.
     */
    public int init(SurfaceTextureListener listener, SurfaceTextureRenderListener renderListener) {
        PlayerLogger.d(TAG, "SurfaceTextureEGLSurface init");
        if (mGLThread == null) {
            if (listener == null) {
                return -1;
            }

            mListener = listener;

            mGLThread = new GLThread();
            mGLThread.setRenderListener(renderListener);
            mGLThread.start();
            return 0;
        }
        return -1;
    }

    /**
     * Returns 0 once started; the EGL surface is built later on the GL thread, so success here
     * does not mean the surface is usable yet.
     */
    public int setSurface(SurfaceTexture surface) {
        if (mGLThread != null) {
            return mGLThread.setSurface(surface);
        }
        return -1;
    }

    /**
     * Same hand-off as setSurface, but for the optional second target that receives a copy of each
     * displayed frame.
     */
    public int setRecordSurface(SurfaceTexture surface) {
        if (mGLThread != null) {
            return mGLThread.setRecordSurface(surface);
        }
        return -1;
    }

    /**
     * Blocks the caller until the GL thread has left its loop and freed its EGL surfaces, program,
     * texture, input SurfaceTexture and context; afterwards init can start a new thread.
     */
    public void release() {
        if (mGLThread != null) {
            mGLThread.release();
            mGLThread = null;
        }
        mListener = null;
    }

    /**
     * A width or height of zero or less makes each draw fall back to the full size of the display
     * EGL surface.
     */
    public void setSurfaceViewport(int x, int y, int surfaceWidth, int surfaceHeight) {
        if (mGLThread != null) {
            mGLThread.setSurfaceViewport(x, y, surfaceWidth, surfaceHeight);
        }
    }

    /**
     * Feeds the built-in fragment shader: brightness is added to each channel, contrast scales
     * around 0.5, and saturation mixes from grey (0) to the original color (1). The defaults 0, 1
     * and 1 leave the image unchanged.
     */
    public void setFilterValues(float brightness, float contrast, float saturation) {
        if (mGLThread != null) {
            mGLThread.setFilterValues(brightness, contrast, saturation);
        }
    }

    /**
     * Only flags a render and wakes the GL thread; that thread latches the frame with
     * updateTexImage while its own context is current.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (mGLThread != null) {
            mGLThread.requestRender();
        }
    }

    public boolean isFirstFrameAvailable() {
        if (mGLThread != null) {
            return mGLThread.isFirstFrameAvailable();
        }
        return false;
    }

    /**
     * Owns every EGL and GL object, and only its own thread touches them; other threads change the
     * plain fields at the bottom under mGLThreadManager.
     */
    private class GLThread extends Thread {
        /**
         * Indices into mRenderFlags; a true entry means that stage uses a shader supplied by the
         * render listener.
         */
        private static final int RENDER_VERTEX_SHADER = 0;
        private static final int RENDER_FRAGMENT_SHADER = 1;

        /**
         * Sets the exit flag, then waits on the shared monitor until threadExiting marks mExited.
         * An interrupt re-sets the interrupt flag and waiting continues, so the call returns only
         * after teardown.
         */
        public void release() {
            synchronized (mGLThreadManager) {
                mShouldExit = true;
                mGLThreadManager.notifyAll();
                while (!mExited) {
                    try {
                        mGLThreadManager.wait();
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }

        /**
         * Values are copied under the lock at the start of the next display draw, so a change
         * lands on the following frame.
         */
        public void setSurfaceViewport(int x, int y, int surfaceWidth, int surfaceHeight) {
            synchronized (mGLThreadManager) {
                mWriteSurfaceX = x;
                mWriteSurfaceY = y;
                mWriteSurfaceWidth = surfaceWidth;
                mWriteSurfaceHeight = surfaceHeight;
            }
        }

        public void setFilterValues(float brightness, float contrast, float saturation) {
            PlayerLogger.d(TAG, "SurfaceTextureEGLSurface setFilterValues brightness:" + brightness + " contrast:" + contrast + " saturation:" + saturation);
            synchronized (mGLThreadManager) {
                mBrightnessValue = brightness;
                mContrastValue = contrast;
                mSaturationValue = saturation;
            }
        }

        /**
         * Switching from one non-null surface to a different one sets the recreate flag, so the
         * loop rebuilds the EGL surface. The first surface needs no flag because mEglSurface is
         * still null. Passing null makes the loop destroy the display EGL surface, while the
         * program and input SurfaceTexture stay alive.
         */
        public int setSurface(SurfaceTexture surface) {
            PlayerLogger.d(TAG, "SurfaceTextureEGLSurface setSurface " + surface);
            if (surface != null) {
                synchronized (mGLThreadManager) {
                    if (mWriteSurfaceTexture != surface) {
                        if (mWriteSurfaceTexture != null) {
                            mNeedRecreateEglSurface = true;
                        }
                        PlayerLogger.d(TAG, "SurfaceTextureEGLSurface mNeedRecreateEglSurface= " + mNeedRecreateEglSurface);
                    }
                    mWriteSurfaceTexture = surface;
                    mGLThreadManager.notifyAll();
                }
            } else {
                synchronized (mGLThreadManager) {
                    mWriteSurfaceTexture = null;
                    mGLThreadManager.notifyAll();
                }
            }
            return 0;
        }

        /**
         * Null makes the loop destroy the record EGL surface, after which frames go only to the
         * display.
         */
        public int setRecordSurface(SurfaceTexture surface) {
            PlayerLogger.d(TAG, "SurfaceTextureEGLSurface setSurface " + surface);
            if (surface != null) {
                synchronized (mGLThreadManager) {
                    if (mRecordSurfaceTexture != null && mRecordSurfaceTexture != surface) {
                        mNeedRecreateRecordEglSurface = true;
                    }
                    mRecordSurfaceTexture = surface;
                    mGLThreadManager.notifyAll();
                }
            } else {
                synchronized (mGLThreadManager) {
                    mRecordSurfaceTexture = null;
                    mGLThreadManager.notifyAll();
                }
            }
            return 0;
        }

        /**
         * Called from init before the thread starts.
         */
        public int setRenderListener(SurfaceTextureRenderListener listener) {
            synchronized (mGLThreadManager) {
                mRenderListener = listener;
            }
            return 0;
        }

        /**
         * Builds a full-screen quad: four (x, y) vertices of 2 floats × 4 vertices × 4 bytes = 32
         * bytes, in native byte order. Each clip-space corner pairs with the matching texture
         * corner, for example (-1, -1) with (0, 0) and (1, 1) with (1, 1).
         */
        GLThread() {
            mVertexs = ByteBuffer.allocateDirect(2 * 4 * 4)
                    .order(ByteOrder.nativeOrder()).asFloatBuffer();
            float[] vvv = new float[]{
                    1.0f, -1.0f,
                    -1.0f, -1.0f,
                    1.0f, 1.0f,
                    -1.0f, 1.0f};
            mVertexs.put(vvv);
            // Rewinds so GL reads from the first float, because put leaves the position at the end
            // of the buffer.
            mVertexs.position(0);

            mTexCoords = ByteBuffer.allocateDirect(2 * 4 * 4)
                    .order(ByteOrder.nativeOrder()).asFloatBuffer();
            float[] ttt = new float[]{
                    1.0f, 0.0f,
                    0.0f, 0.0f,
                    1.0f, 1.0f,
                    0.0f, 1.0f};
            mTexCoords.put(ttt);
            mTexCoords.position(0);
        }

        /**
         * threadExiting runs in finally, so a waiting release is woken however guardedRun ends.
         */
        @Override
        public void run() {
            mExited = false;
            try {
                guardedRun();
            } catch (InterruptedException ex) {
                // fall thru and exit normally
            } finally {
                PlayerLogger.d(TAG, "SurfaceTextureEGLSurface guardedRun threadExiting");
                mGLThreadManager.threadExiting(this);
            }
        }

        /**
         * Each pass first reconciles, under the monitor, the EGL surfaces with the requested
         * SurfaceTextures, and waits until a render is requested while a display surface exists.
         * Then, outside the lock, it draws and swaps the display surface and, if one exists, the
         * record surface. On exit the finally block frees GL objects first, then both surfaces,
         * then the context last.
         */
        private void guardedRun() throws InterruptedException {
            try {
                PlayerLogger.d(TAG, "SurfaceTextureEGLSurface guardedRun begin");

                // Created on the GL thread, which is the only thread that makes its surfaces
                // current.
                mEglCoreProxy = new EglCoreProxy(null, 1);
                for (; ; ) {
                    //Release & Create egl_surface
                    synchronized (mGLThreadManager) {
                        while (true) {
                            // Checked first on every wake, so release ends the loop even while no
                            // surface exists.
                            if (mShouldExit) {
                                PlayerLogger.d(TAG, "SurfaceTextureEGLSurface guardedRun mShouldExit = true");
                                return;
                            }

                            // createEglSurface leaves the new surface current, which
                            // initGLResource needs for its GL calls. If creation fails,
                            // mEglSurface stays null and the next wake retries.
                            if (mWriteSurfaceTexture != null &&
                                    (mEglSurface == null || mNeedRecreateEglSurface)) {
                                if (createEglSurface()) {
                                    initGLResource();
                                }
                            }

                            // Runs on every wake while no display surface is set;
                            // destroyElgSurface does nothing once mEglSurface is already null.
                            if (mWriteSurfaceTexture == null) {
                                destroyElgSurface();
                                mGLThreadManager.notifyAll();
                            }

                            // The flag is cleared before the attempt, so after a failed recreation
                            // only the null mEglRecordSurface triggers a retry.
                            if (mRecordSurfaceTexture != null &&
                                    (mEglRecordSurface == null || mNeedRecreateRecordEglSurface)) {
                                mNeedRecreateRecordEglSurface = false;
                                createRecordEglSurface();
                            }

                            if (mRecordSurfaceTexture == null && mEglRecordSurface != null) {
                                destroyElgRecordSurface();
                                mGLThreadManager.notifyAll();
                            }

                            // Leaves the monitor only with both a pending request and a display
                            // surface; otherwise wait releases the lock until a setter or a frame
                            // callback notifies.
                            if (mRequestRender && mEglSurface != null) {
                                mRequestRender = false;
                                break;
                            } else {
                                mGLThreadManager.wait();
                            }
                        }
                    }

                    //Draw and Swap egl_surface and egl_record_surface
                    mEglCoreProxy.makeCurrent(mEglSurface);
                    drawEglSurface();
                    if (mEglCoreProxy.swap(mEglSurface) != 0) {
                        PlayerLogger.d(TAG, "SurfaceTextureEGLSurface swap failed");
                    }

                    synchronized (mGLThreadManager) {
                        if (mEglRecordSurface == null) {
                            continue;
                        }
                    }

                    // Draws the frame already latched by drawEglSurface a second time, without
                    // another updateTexImage, so display and record show the same image.
                    mEglCoreProxy.makeCurrent(mEglRecordSurface);
                    drawEglRecordSurface();
                    mEglCoreProxy.swap(mEglRecordSurface);
                }
            } finally {
                PlayerLogger.d(TAG, "SurfaceTextureEGLSurface guardedRun finally");
                // GL objects are deleted before the surfaces and the context are released.
                releaseGLResource();
                destroyElgSurface();
                destroyElgRecordSurface();
                if (mEglCoreProxy != null) {
                    mEglCoreProxy.release();
                    mEglCoreProxy = null;
                }
            }
        }

        private void requestRender() {
            synchronized (mGLThreadManager) {
                mRequestRender = true;
                mGLThreadManager.notifyAll();
            }
        }

        /**
         * Returns true only when a valid window surface was created and made current. On
         * recreation the old surface is first detached with makeNothingCurrent and then released.
         * A thrown error or an invalid surface leaves mEglSurface null and the recreate flag set,
         * so the loop retries on its next wake.
         */
        private boolean createEglSurface() {
            PlayerLogger.d(TAG, "SurfaceTextureEGLSurface createEglSurface");
            if (mEglCoreProxy != null && mWriteSurfaceTexture != null) {
                if (mEglSurface != null) {
                    PlayerLogger.d(TAG, "SurfaceTextureEGLSurface createEglSurface recreate");
                    mEglCoreProxy.makeNothingCurrent();
                    mEglCoreProxy.releaseSurface(mEglSurface);
                    mEglSurface = null;
                }

                PlayerLogger.d(TAG, "SurfaceTextureEGLSurface mEglCoreProxy.createWindowSurface= " + mWriteSurfaceTexture);
                try {
                    mEglSurface = mEglCoreProxy.createWindowSurface(mWriteSurfaceTexture);
                } catch (Throwable th) {
                    PlayerLogger.d(TAG, "SurfaceTextureEGLSurface mEglCoreProxy.createWindowSurface failed");
                }

                if (mEglSurface != null && mEglCoreProxy.isValid(mEglSurface)) {
                    mEglCoreProxy.makeCurrent(mEglSurface);
                    mNeedRecreateEglSurface = false;
                    return true;
                } else {
                    mEglSurface = null;
                }
            }
            return false;
        }

        /**
         * Unlike the display path, it does not make the new surface current; the loop makes it
         * current right before drawing into it.
         */
        private boolean createRecordEglSurface() {
            PlayerLogger.d(TAG, "SurfaceTextureEGLSurface createRecordEglSurface");
            if (mEglCoreProxy != null && mRecordSurfaceTexture != null) {
                if (mEglRecordSurface != null) {
                    PlayerLogger.d(TAG, "SurfaceTextureEGLSurface createRecordEglSurface recreate");
                    mEglCoreProxy.makeNothingCurrent();
                    mEglCoreProxy.releaseSurface(mEglRecordSurface);
                    mEglRecordSurface = null;
                }

                PlayerLogger.d(TAG, "SurfaceTextureEGLSurface mEglCoreProxy.createRecordEglSurface= " + mRecordSurfaceTexture);
                try {
                    mEglRecordSurface = mEglCoreProxy.createWindowSurface(mRecordSurfaceTexture);
                } catch (Throwable th) {
                    PlayerLogger.d(TAG, "SurfaceTextureEGLSurface createRecordEglSurface mEglCoreProxy.createWindowSurface failed");
                }

                if (mEglRecordSurface != null && mEglCoreProxy.isValid(mEglRecordSurface)) {
                    return true;
                } else {
                    mEglRecordSurface = null;
                }
            }
            return false;
        }

        /**
         * Detaches the surface with makeNothingCurrent before releasing it, so the released
         * surface is never current.
         */
        private void destroyElgSurface() {
            PlayerLogger.d(TAG, "SurfaceTextureEGLSurface destroyElgSurface");
            if (mEglSurface != null) {
                mEglCoreProxy.makeNothingCurrent();
                mEglCoreProxy.releaseSurface(mEglSurface);
                mEglSurface = null;
            }
        }

        private void destroyElgRecordSurface() {
            PlayerLogger.d(TAG, "SurfaceTextureEGLSurface destroyElgRecordSurface");
            if (mEglRecordSurface != null) {
                mEglCoreProxy.makeNothingCurrent();
                mEglCoreProxy.releaseSurface(mEglRecordSurface);
                mEglRecordSurface = null;
            }
        }

        /**
         * Runs after each successful display surface creation. The first time, it allocates the
         * external texture, wraps it in the input SurfaceTexture, announces that SurfaceTexture
         * and builds the program. On later recreations it only latches the pending frame, because
         * the texture, SurfaceTexture and program last until teardown. Returns false when no
         * context is current.
         */
        private boolean initGLResource() {
            PlayerLogger.d(TAG, "SurfaceTextureEGLSurface initGLResource");
            if (!EglCoreProxy.haveEGLContext()) {
                PlayerLogger.d(TAG, "SurfaceTextureEGLSurface haveEGLContext error");
                return false;
            }

            if (mTextures == null) {
                mTextures = BaseGLRender.genTextures(BaseGLRender.TextureType.TEXTURE_EXTERNAL_OES);
            }

            if (mReadSurfaceTexture == null) {
                // The only SurfaceTexture this class creates; its texture name is element 0 of the
                // generated array, and that same name is bound at draw time.
                mReadSurfaceTexture = new SurfaceTexture(mTextures[0]);
                // Frames queued into it call back onFrameAvailable, which drives the render loop.
                mReadSurfaceTexture.setOnFrameAvailableListener(SurfaceTextureEGLSurface.this);

                if (mListener != null) {
                    mListener.onSurfaceTextureCreated(mReadSurfaceTexture);
                }
            } else {
                // Latches whatever frame is queued, so the texture holds current content for the
                // rebuilt surface.
                mReadSurfaceTexture.updateTexImage();
                PlayerLogger.d(TAG, "SurfaceTextureEGLSurface mReadSurfaceTexture updateTexImage");
            }

            if (mProgram == 0) {
                mProgram = GLES20.glCreateProgram();

                // Callback before Attach Shader to Program
                synchronized (mGLThreadManager) {
                    if (mRenderListener != null) {
                        mRenderListener.onCreateProgram(mProgram);
                    }
                }

                // Create Shader, if no valid Shader is supplied, use default shader
                int vertexShader = 0;
                int fragmentShader = 0;
                synchronized (mGLThreadManager) {
                    if (mRenderListener != null) {
                        vertexShader = mRenderListener.onCreateShader(GLES20.GL_VERTEX_SHADER);
                        fragmentShader = mRenderListener.onCreateShader(GLES20.GL_FRAGMENT_SHADER);
                    }
                }
                // A result of zero or less, or no listener at all, selects the built-in shader.
                // The choice goes into mRenderFlags, which later decides who sets attributes and
                // uniforms and who issues the draw.
                if (vertexShader <= 0) {
                    vertexShader = BaseGLRender.createShader(GLES20.GL_VERTEX_SHADER,
                            SurfaceTextureRenderListener.VERTEX_DEFAULT_SHADER);
                    mRenderFlags[RENDER_VERTEX_SHADER] = false;
                } else {
                    mRenderFlags[RENDER_VERTEX_SHADER] = true;
                }
                if (fragmentShader <= 0) {
                    // Worked example for a channel of 0.8 with brightness 0.1 and contrast 1.5:
                    // (0.8 + 0.1 − 0.5) × 1.5 + 0.5 = 1.1, which is above the 0 to 1 range.
                    // Saturation 0 outputs the luminance 0.2125R + 0.7154G + 0.0721B in all three
                    // channels.
                    final String FRAGMENT_ADJUST_BCS_SHADER =
                            "#extension GL_OES_EGL_image_external : require\n" +
                            "precision mediump float;\n" +
                            "varying vec2 " + SurfaceTextureRenderListener.VERTEX_VARYING_TEXTURE_COORD + ";\n" +
                            "uniform samplerExternalOES " + SurfaceTextureRenderListener.FRAGMENT_UNIFORM_TEXTURE + ";\n" +
                            "uniform float brightness;\n" +
                            "uniform float contrast;\n" +
                            "uniform float saturation;\n" +
                            "const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n" +
                            "void main() {\n" +
                            "    vec4 textureColor = texture2D(" + SurfaceTextureRenderListener.FRAGMENT_UNIFORM_TEXTURE + ", " + SurfaceTextureRenderListener.VERTEX_VARYING_TEXTURE_COORD + ");\n" +
                            "    vec4 brightnessColor = vec4((textureColor.rgb + vec3(brightness)), textureColor.w);\n" +
                            "    vec4 contrastColor = vec4(((brightnessColor.rgb - vec3(0.5)) * contrast + vec3(0.5)), brightnessColor.w);\n" +
                            "    float luminance = dot(contrastColor.rgb, luminanceWeighting);\n" +
                            "    vec3 greyScaleColor = vec3(luminance);\n" +
                            "    gl_FragColor = vec4(mix(greyScaleColor, contrastColor.rgb, saturation), contrastColor.w);\n" +
                            "}\n";
                    fragmentShader = BaseGLRender.createShader(GLES20.GL_FRAGMENT_SHADER,
                            FRAGMENT_ADJUST_BCS_SHADER);
                    mRenderFlags[RENDER_FRAGMENT_SHADER] = false;
                } else {
                    mRenderFlags[RENDER_FRAGMENT_SHADER] = true;
                }

                // Attaching and linking happen after onCreateProgram, so the listener can act on
                // the empty program first.
                GLES20.glAttachShader(mProgram, vertexShader);
                GLES20.glAttachShader(mProgram, fragmentShader);
                GLES20.glLinkProgram(mProgram);

                // Delete Shader
                if (mRenderFlags[RENDER_VERTEX_SHADER]) {
                    synchronized (mGLThreadManager) {
                        if (mRenderListener != null) {
                            mRenderListener.onDeleteShader(vertexShader);
                        }
                    }
                } else {
                    GLES20.glDeleteShader(vertexShader);
                }
                if (mRenderFlags[RENDER_FRAGMENT_SHADER]) {
                    synchronized (mGLThreadManager) {
                        if (mRenderListener != null) {
                            mRenderListener.onDeleteShader(fragmentShader);
                        }
                    }
                } else {
                    GLES20.glDeleteShader(fragmentShader);
                }
            }
            // Clears any render request that arrived before the display surface existed, so the
            // first draw waits for the next frame callback.
            mRequestRender = false;
            return true;
        }

        /**
         * Clears mWriteSurfaceTexture so later draw checks skip. The listener gets onDeleteProgram
         * before the program is deleted, and onSurfaceTextureDestroyed before the input
         * SurfaceTexture is released, so it can stop producing into it.
         */
        private void releaseGLResource() {
            PlayerLogger.d(TAG, "SurfaceTextureEGLSurface releaseGLResource");
            mWriteSurfaceTexture = null;

            if (mProgram != 0) {
                // Callback
                synchronized (mGLThreadManager) {
                    if (mRenderListener != null) {
                        mRenderListener.onDeleteProgram(mProgram);
                    }
                }

                // Delete Program
                BaseGLRender.deleteProgram(mProgram);
                mProgram = 0;
            }

            if (mReadSurfaceTexture != null) {
                if (mListener != null) {
                    mListener.onSurfaceTextureDestroyed(mReadSurfaceTexture);
                }
                mReadSurfaceTexture.release();
                mReadSurfaceTexture = null;
            }

            if (mTextures != null) {
                BaseGLRender.deleteTextures(mTextures);
                mTextures = null;
            }
        }

        /**
         * The write surface and viewport are read under the lock and used outside it, so setters
         * are not blocked during drawing. mProgram is positive only after initGLResource, so the
         * input SurfaceTexture exists whenever updateTexImage runs. Example: a viewport of (0, 0,
         * 0, 0) on a 1080×1920 surface becomes 0, 0, 1080, 1920.
         */
        private void drawEglSurface() {
            int writeX;
            int writeY;
            int writeWidth;
            int writeHeight;
            synchronized (mGLThreadManager) {
                if (mWriteSurfaceTexture == null) {
                    return;
                }
                writeX = mWriteSurfaceX;
                writeY = mWriteSurfaceY;
                writeWidth = mWriteSurfaceWidth;
                writeHeight = mWriteSurfaceHeight;
            }

            if (mProgram > 0) {
                mReadSurfaceTexture.updateTexImage();
                mReadSurfaceTexture.getTransformMatrix(mTextureMatrix);

                BaseGLRender.clear(0.0f, 0.0f, 0.0f, 1.0f);

                if (writeWidth > 0 && writeHeight > 0) {
                    BaseGLRender.viewport(writeX, writeY, writeWidth, writeHeight);
                } else {
                    int surfaceWidth = mEglCoreProxy.getSurfaceWidth(mEglSurface);
                    int surfaceHeight = mEglCoreProxy.getSurfaceHeight(mEglSurface);
                    if (surfaceWidth > 0 && surfaceHeight > 0) {
                        BaseGLRender.viewport(0, 0, surfaceWidth, surfaceHeight);
                    }
                }

                BaseGLRender.useProgram(mProgram);
                drawEglSurfaceWithShader();

                // mDrawFrameCount starts at 0 and is tested before the increment, so the callback
                // fires once, on the fourth draw, when the count is 3.
                if (!mFirstFrameAvailable && mDrawFrameCount > 2) {
                    mFirstFrameAvailable = true;
                    PlayerLogger.d(TAG, "SurfaceTextureEGLSurface drawEglSurface width = " +
                            writeWidth + " height = " + writeHeight);
                    mListener.onFirstFrameAvailable();
                }

                ++mDrawFrameCount;
            }
        }

        /**
         * Keeps the previous viewport when either surface dimension is 1 or less. The presentation
         * time is the wall-clock System.nanoTime at draw, set just before the caller swaps.
         */
        private void drawEglRecordSurface() {
            if (mProgram > 0) {
                BaseGLRender.clear(0.0f, 0.0f, 0.0f, 1.0f);

                int surfaceWidth = mEglCoreProxy.getSurfaceWidth(mEglRecordSurface);
                int surfaceHeight = mEglCoreProxy.getSurfaceHeight(mEglRecordSurface);
                if (surfaceWidth > 1 && surfaceHeight > 1) {
                    BaseGLRender.viewport(0, 0, surfaceWidth, surfaceHeight);
                }

                BaseGLRender.useProgram(mProgram);
                drawEglSurfaceWithShader();

                mEglCoreProxy.setPresentationTime(mEglRecordSurface, System.nanoTime());
            }
        }

        /**
         * Built-in stages bind their own inputs. A built-in vertex stage gets the quad, the
         * texture coordinates (2 floats each) and the transform matrix. A built-in fragment stage
         * gets the external texture on unit 0 and the three filter values, copied under the lock.
         * If either stage is custom, onDraw does the draw; only when both are built-in is the
         * 4-vertex quad drawn here.
         */
        private void drawEglSurfaceWithShader() {
            if (mProgram <= 0) {
                return;
            }

            // Attributes
            if (!mRenderFlags[RENDER_VERTEX_SHADER]) {
                BaseGLRender.vertexAttribPointer(mProgram, SurfaceTextureRenderListener.VERTEX_ATTRIBUTE_POSITION, 2, mVertexs);
                BaseGLRender.vertexAttribPointer(mProgram, SurfaceTextureRenderListener.VERTEX_ATTRIBUTE_TEXTURE_COORD, 2, mTexCoords);
                BaseGLRender.uniformMatrix4fv(mProgram, SurfaceTextureRenderListener.VERTEX_UNIFORM_TEXTURE_MATRIX, mTextureMatrix);
            }

            // Uniforms
            if (!mRenderFlags[RENDER_FRAGMENT_SHADER]) {
                BaseGLRender.bindTexture(0, BaseGLRender.TextureType.TEXTURE_EXTERNAL_OES, mTextures[0]);
                BaseGLRender.uniformTexture(mProgram, SurfaceTextureRenderListener.FRAGMENT_UNIFORM_TEXTURE, 0);
                float brightness;
                float contrast;
                float saturation;
                synchronized (mGLThreadManager) {
                    brightness = mBrightnessValue;
                    contrast = mContrastValue;
                    saturation = mSaturationValue;
                }
                BaseGLRender.uniform1f(mProgram, "brightness", brightness);
                BaseGLRender.uniform1f(mProgram, "contrast", contrast);
                BaseGLRender.uniform1f(mProgram, "saturation", saturation);
            }

            // Draw
            if (mRenderFlags[0] || mRenderFlags[1]) {
                synchronized (mGLThreadManager) {
                    if (mRenderListener != null) {
                        mRenderListener.onDraw(mProgram, mVertexs, mTexCoords, mTextureMatrix, GLES20.GL_TEXTURE0,
                                GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextures[0]);
                    }
                }
            } else {
                BaseGLRender.drawArrays(false, BaseGLRender.BlendSrcType.BLEND_SRC_ONE, 4);
            }
        }

        public boolean isFirstFrameAvailable() {
            synchronized (mGLThreadManager) {
                return mFirstFrameAvailable;
            }
        }

        // ElgCore
        private EglCoreProxy mEglCoreProxy;
        /**
         * EGL handles kept as plain Objects; a non-null value is a live surface created and
         * released only on this thread.
         */
        private Object mEglSurface;
        /**
         * The display target from setSurface; mReadSurfaceTexture is the input SurfaceTexture
         * built on the external texture.
         */
        private SurfaceTexture mWriteSurfaceTexture;
        private SurfaceTexture mReadSurfaceTexture;

        private Object mEglRecordSurface;
        private SurfaceTexture mRecordSurfaceTexture;

        private int[] mTextures;
        private int mProgram;
        /**
         * Indexed by RENDER_VERTEX_SHADER and RENDER_FRAGMENT_SHADER; set once when the program is
         * built.
         */
        private boolean[] mRenderFlags = new boolean[2];

        private boolean mShouldExit;
        /**
         * Starts true; run clears it, and threadExiting sets it again under the monitor.
         */
        private boolean mExited = true;
        private boolean mRequestRender;
        /**
         * Filled from the input SurfaceTexture on each display draw, and reused unchanged for the
         * record draw of the same frame.
         */
        private float[] mTextureMatrix = new float[16];

        private FloatBuffer mVertexs;
        private FloatBuffer mTexCoords;

        /**
         * Set by setSurface on a switch of display surface, and cleared only after a successful
         * recreation.
         */
        private boolean mNeedRecreateEglSurface = false;
        private boolean mNeedRecreateRecordEglSurface = false;
        private boolean mFirstFrameAvailable = false;
        /**
         * Counts display draws; it is used only to delay the first-frame callback.
         */
        private long mDrawFrameCount = 0;

        /**
         * Stays zero until setSurfaceViewport is called, which selects the full-surface fallback.
         */
        private int mWriteSurfaceX;
        private int mWriteSurfaceY;
        private int mWriteSurfaceWidth;
        private int mWriteSurfaceHeight;

        /**
         * Neutral filter defaults: no brightness shift, unit contrast, full saturation.
         */
        private float mBrightnessValue = 0.0f;
        private float mContrastValue = 1.0f;
        private float mSaturationValue = 1.0f;

        private SurfaceTextureRenderListener mRenderListener;
    }

    /**
     * Its monitor is the shared lock; threadExiting is synchronized so that setting mExited and
     * waking release happen under that lock.
     */
    private class GLThreadManager {
        synchronized void threadExiting(GLThread thread) {
            thread.mExited = true;
            notifyAll();
        }
    }
}
