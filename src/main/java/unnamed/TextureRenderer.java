package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;

/**
 * Draws the native export's frames with OpenGL ES 2 through an EGL context on the encoder's input
 * Surface: the decoded frame from an external texture over the whole output, then each image layer
 * in its box (output pixels from the top left). Scroll slides the image leftwards inside its box,
 * wrapping round; move slides the box leftwards; both in pixels a second. Every call must come from
 * the thread that created it.
 */
public final class TextureRenderer {
    private static final String VERTEX = "uniform vec4 uBox;\n"
            + "uniform mat4 uTex;\n"
            + "attribute vec2 aPos;\n"
            + "varying vec2 vCoord;\n"
            + "void main() {\n"
            + "    gl_Position = vec4(mix(uBox.xy, uBox.zw, aPos), 0.0, 1.0);\n"
            + "    vCoord = (uTex * vec4(aPos, 0.0, 1.0)).xy;\n"
            + "}\n";
    // Bitmaps are premultiplied, so opacity scales all four channels.
    private static final String FRAGMENT = "precision mediump float;\n"
            + "varying vec2 vCoord;\n"
            + "uniform SAMPLER uImage;\n"
            + "uniform float uAlpha;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(uImage, vCoord) * uAlpha;\n"
            + "}\n";
    /** Maps the quad's upward y onto the bitmap's downward rows. */
    private static final float[] FLIP = {1, 0, 0, 0, 0, -1, 0, 0, 0, 0, 1, 0, 0, 1, 0, 1};

    /** The texture the decoder's SurfaceTexture fills. */
    public final int oesTexture;
    private final EGLDisplay display;
    private final EGLContext context;
    private final EGLSurface surface;
    private final int width;
    private final int height;
    private final List<RenderLayer> layers;
    private final int[] textures;
    private final int[] framePass;
    private final int[] imagePass;
    private final FloatBuffer quad;

    /**
     * Makes the context current on this thread and loads each layer's image into a texture; if that
     * fails, releases the context again.
     */
    public TextureRenderer(Surface window, int width, int height, List<RenderLayer> layers) {
        this.width = width;
        this.height = height;
        this.layers = layers;
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] values = new int[2];
        EGL14.eglInitialize(display, values, 0, values, 1);
        // Recordable: the surface feeds a video encoder.
        int[] attributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGLExt.EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, values, 0);
        context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT, new int[] {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        surface = EGL14.eglCreateWindowSurface(display, configs[0], window, new int[] {EGL14.EGL_NONE}, 0);
        // A setup that fails, on an unreadable layer image say, releases what EGL has made.
        try {
            if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
                throw new IllegalStateException("EGL setup failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
            }
            framePass = program("#extension GL_OES_EGL_image_external : require\n" + FRAGMENT.replace("SAMPLER", "samplerExternalOES"));
            imagePass = program(FRAGMENT.replace("SAMPLER", "sampler2D"));
            quad = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
            quad.put(new float[] {0, 0, 1, 0, 0, 1, 1, 1}).position(0);
            // Texture 0 is the frame's, texture i + 1 layer i's.
            textures = new int[layers.size() + 1];
            GLES20.glGenTextures(textures.length, textures, 0);
            oesTexture = textures[0];
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture);
            filter(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
            for (int i = 0; i < layers.size(); i++) {
                String path = layers.get(i).getPath();
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap == null) {
                    throw new IllegalArgumentException("Cannot read image " + path);
                }
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i + 1]);
                filter(GLES20.GL_TEXTURE_2D);
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
                bitmap.recycle();
            }
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        } catch (RuntimeException e) {
            release();
            throw e;
        }
    }

    /**
     * Draws the latched frame with its SurfaceTexture transform and the layers as they stand timeUs
     * into the output, then hands the picture to the encoder stamped timeUs.
     */
    public void draw(float[] frameTransform, long timeUs) {
        float seconds = timeUs / 1_000_000f;
        GLES20.glViewport(0, 0, width, height);
        use(framePass, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture, frameTransform, 1f);
        box(framePass, 0, 0, width, height);
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        for (int i = 0; i < layers.size(); i++) {
            RenderLayer layer = layers.get(i);
            float x = layer.getX() - travel(layer.getMoveSpeed(), layer.getMovePeriod(), seconds);
            float w = layer.getWidth();
            float h = layer.getHeight();
            float shift = travel(layer.getScrollSpeed(), layer.getScrollPeriod(), seconds) % w;
            if (shift < 0) {
                shift += w;
            }
            use(imagePass, GLES20.GL_TEXTURE_2D, textures[i + 1], FLIP, layer.getOpacity());
            // Clipped to the box, the image and the copy following it fill the box together.
            GLES20.glScissor(Math.round(x), Math.round(height - layer.getY() - h), Math.round(w), Math.round(h));
            box(imagePass, x - shift, layer.getY(), w, h);
            box(imagePass, x - shift + w, layer.getY(), w, h);
        }
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
        EGLExt.eglPresentationTimeANDROID(display, surface, timeUs * 1000);
        EGL14.eglSwapBuffers(display, surface);
    }

    /** Releases the EGL context with its textures and programs. */
    public void release() {
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(display, surface);
        EGL14.eglDestroyContext(display, context);
        EGL14.eglReleaseThread();
        EGL14.eglTerminate(display);
    }

    /**
     * How far a motion of speed pixels a second has gone seconds in, starting over every period
     * seconds (0: never). At 100 px/s with a 4 s period, 5 s in it has gone 100 px.
     */
    static float travel(float speed, float period, float seconds) {
        return speed * (period > 0 ? seconds % period : seconds);
    }

    private void use(int[] pass, int target, int texture, float[] transform, float alpha) {
        GLES20.glUseProgram(pass[0]);
        GLES20.glBindTexture(target, texture);
        GLES20.glUniformMatrix4fv(pass[3], 1, false, transform, 0);
        GLES20.glUniform1f(pass[4], alpha);
        GLES20.glVertexAttribPointer(pass[1], 2, GLES20.GL_FLOAT, false, 0, quad);
        GLES20.glEnableVertexAttribArray(pass[1]);
    }

    /** Draws the quad over the box at left, top (output pixels, y down) sized w x h. */
    private void box(int[] pass, float left, float top, float w, float h) {
        GLES20.glUniform4f(pass[2], left / width * 2 - 1, 1 - (top + h) / height * 2, (left + w) / width * 2 - 1, 1 - top / height * 2);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /** Linear filtering, edges clamped. */
    private static void filter(int target) {
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    /** Links VERTEX with fragment; gives the program and its aPos, uBox, uTex and uAlpha locations. */
    private static int[] program(String fragment) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX));
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, fragment));
        GLES20.glLinkProgram(program);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        if (linked[0] == 0) {
            throw new IllegalStateException("Shader link failed: " + GLES20.glGetProgramInfoLog(program));
        }
        return new int[] {program, GLES20.glGetAttribLocation(program, "aPos"), GLES20.glGetUniformLocation(program, "uBox"),
                GLES20.glGetUniformLocation(program, "uTex"), GLES20.glGetUniformLocation(program, "uAlpha")};
    }

    private static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
