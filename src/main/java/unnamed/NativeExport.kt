package unnamed

import android.graphics.SurfaceTexture
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.view.Surface
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.FutureTask
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

/**
 * One image drawn over the exported video: its box in output pixels from the top left, scroll (the
 * image sliding inside the box) and move (the box sliding) in pixels a second, each starting over
 * every period seconds (0: never), and opacity from 0 to 1.
 */
data class RenderLayer(
    val path: String,
    val x: Float,
    val y: Float,
    val width: Float,
    val height: Float,
    val scrollSpeed: Float,
    val scrollPeriod: Float,
    val moveSpeed: Float,
    val movePeriod: Float,
    val opacity: Float,
)

/**
 * What exportSimple asks for: the input's video from startMs for durationMs (0 or less: to the
 * end), re-encoded as H.264 at width x height, videoBitrate and at most fps into the MP4 at output,
 * with the layers and then the banner (when it has a path and a size) drawn over it.
 */
data class ExportOptions(
    val input: String,
    val output: String,
    val startMs: Long,
    val durationMs: Long,
    val width: Int,
    val height: Int,
    val videoBitrate: Int,
    val fps: Int,
    val layers: List<RenderLayer>,
    val bannerPath: String?,
    val bannerX: Float,
    val bannerY: Float,
    val bannerWidth: Float,
    val bannerHeight: Float,
)

/**
 * Runs the native export and blocks until it ends. Gives {ok: true, output, frames, durationMs} or
 * {ok: false, error}, never throws, and releases everything either way. Decoder callbacks, drawing
 * and the finish run on one handler thread, which owns the EGL context.
 */
fun runNativeExport(options: ExportOptions): Map<String, Any?> {
    val errorRef = AtomicReference<Any?>()
    val doneLatch = CountDownLatch(1)
    val latchRef = AtomicReference<Any?>()
    val extractor = Holder()
    val frames = Holder()
    val encoder = Holder()
    val muxer = Holder()
    val lastTimestamp = AtomicLong(-1)
    val track = AtomicInteger(-1)
    val written = AtomicInteger()
    val thread = HandlerThread("native-export").apply { start() }
    val handler = Handler(thread.looper)
    var decoder: MediaCodec? = null
    var decoderSurface: Surface? = null
    var inputSurface: Surface? = null
    var renderer: TextureRenderer? = null
    try {
        val source = MediaExtractor().also { extractor.value = it }
        source.setDataSource(options.input)
        val videoTrack = (0 until source.trackCount).firstOrNull {
            source.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("video/") == true
        } ?: return mapOf("ok" to false, "error" to "No video track in ${options.input}")
        source.selectTrack(videoTrack)
        val format = source.getTrackFormat(videoTrack)
        val startUs = options.startMs * 1000
        source.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)

        val config = CodecConfig(options.width, options.height, options.videoBitrate, options.fps)
        val enc = MediaCodec.createEncoderByType(CodecConfig.MIME).also { encoder.value = it }
        enc.configure(config.format(), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        inputSurface = enc.createInputSurface()
        enc.start()
        muxer.value = MediaMuxer(options.output, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)

        val banner = options.bannerPath
            ?.takeIf { it.isNotEmpty() && options.bannerWidth > 0f && options.bannerHeight > 0f }
            ?.let { RenderLayer(it, options.bannerX, options.bannerY, options.bannerWidth, options.bannerHeight, 0f, 0f, 0f, 0f, 1f) }
        val gl = onHandler(handler) { TextureRenderer(inputSurface, options.width, options.height, options.layers + listOfNotNull(banner)) }
        renderer = gl
        // Frame-available calls come on the main looper, as the decoder callback waits for them on
        // the handler thread.
        val texture = SurfaceTexture(gl.oesTexture).also { frames.value = it }
        texture.setOnFrameAvailableListener({ (latchRef.get() as CountDownLatch?)?.countDown() }, Handler(Looper.getMainLooper()))

        val endUs = if (options.durationMs > 0) options.durationMs * 1000 else Long.MAX_VALUE
        val dec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!).also { decoder = it }
        // Arguments without a role in this export are null (see MediaUtil.renderFrame).
        dec.setCallback(DecoderCallback(extractor, startUs, endUs, errorRef, doneLatch, latchRef, handler, frames, null, gl,
            config, null, null, lastTimestamp, null, null, null, encoder, MediaCodec.BufferInfo(), null, null, muxer, null, track, written), handler)
        dec.configure(format, Surface(texture).also { decoderSurface = it }, null, 0)
        dec.start()
        doneLatch.await()

        val error = errorRef.get() ?: return mapOf(
            "ok" to true,
            "output" to options.output,
            "frames" to written.get(),
            // The last frame drawn lasts one frame.
            "durationMs" to (lastTimestamp.get() + 1_000_000L / options.fps) / 1000,
        )
        return mapOf("ok" to false, "error" to error)
    } catch (e: Exception) {
        return mapOf("ok" to false, "error" to (errorRef.get() ?: e.message ?: e.toString()))
    } finally {
        // On the handler thread, between codec callbacks; each release goes ahead if another fails.
        runCatching {
            onHandler(handler) {
                listOf(
                    { decoder?.stop() }, { decoder?.release() }, { renderer?.release() },
                    { (frames.value as SurfaceTexture?)?.release() }, { decoderSurface?.release() },
                    { (encoder.value as MediaCodec?)?.stop() }, { (encoder.value as MediaCodec?)?.release() },
                    { inputSurface?.release() }, { (muxer.value as MediaMuxer?)?.release() },
                    { (extractor.value as MediaExtractor?)?.release() },
                ).forEach { runCatching(it) }
            }
        }
        thread.quitSafely()
    }
}

/** Runs block on the handler's thread and waits for it; what it throws is thrown here. */
private fun <T> onHandler(handler: Handler, block: () -> T): T {
    val task = FutureTask(Callable(block))
    handler.post(task)
    try {
        return task.get()
    } catch (e: ExecutionException) {
        throw e.cause ?: e
    }
}
