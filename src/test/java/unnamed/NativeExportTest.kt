/*
 * Runs the native export path and its frame pacing under Robolectric. export passes fixed
 * ExportOptions in which only the input, output and layers change, and returns the result map.
 * theOutputKeepsToFpsOverTime connects one TextureRenderer, encoder, muxer and shared counters and
 * calls MediaUtil.renderFrame for seven 30 fps timestamps to see which of them are drawn at 24
 * fps. motionStartsOverEachPeriod checks two values from TextureRenderer.travel.
 */
package unnamed

import android.graphics.SurfaceTexture
import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource

/** The native export under Robolectric's stand-in codecs, extractor, muxer and EGL (no real GL). */
@RunWith(RobolectricTestRunner::class)
class NativeExportTest {
    private val dir = RuntimeEnvironment.getApplication().cacheDir

    private fun export(input: String, output: String, layers: List<RenderLayer> = emptyList()) =
        runNativeExport(ExportOptions(input, output, 0, 0, 640, 360, 1_000_000, 30, layers, null, 0f, 0f, 0f, 0f))

    @Test
    fun failuresComeBackAsMaps() {
        val clip = File(dir, "clip.mp4").path
        // Registering a video track for the clip lets the export get past finding a track, so it
        // fails later, at the muxer.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(clip), MediaFormat.createVideoFormat("video/avc", 640, 360), ByteArray(16))
        // The muxer cannot create the output: the map carries the exception's message.
        val noFolder = export(clip, File(dir, "no/folder/out.mp4").path)
        // The failure is a map, not a thrown exception, and its error is the file exception's
        // message with the full path.
        assertEquals(mapOf("ok" to false, "error" to "${dir}/no/folder/out.mp4 (No such file or directory)"), noFolder)
    }

    @Test
    fun theOutputKeepsToFpsOverTime() {
        val renderer = TextureRenderer(null, 640, 360, emptyList())
        val frames = Holder().apply { value = SurfaceTexture(renderer.oesTexture) }
        val config = CodecConfig(640, 360, 1_000_000, 24)
        val encoder = Holder().apply {
            value = MediaCodec.createEncoderByType(CodecConfig.MIME).apply {
                configure(config.format(), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                start()
            }
        }
        val muxer = Holder().apply { value = MediaMuxer(File(dir, "frames.mp4").path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4) }
        // last is read back after each call as the timestamp it holds, and track starts at -1
        // until the muxer track is added.
        val last = AtomicLong(-1)
        val track = AtomicInteger(-1)
        // A 30 fps input.
        val drawn = listOf(0L, 33_333L, 66_667L, 100_000L, 133_333L, 166_667L, 200_000L).map { pts ->
            MediaUtil.renderFrame(frames, null, renderer, config, null, null, last, null, null, null, encoder,
                MediaCodec.BufferInfo(), null, null, muxer, null, track, AtomicInteger(), pts)
            // When a frame is skipped, last keeps its previous value, so the list repeats it.
            last.get()
        }
        // At 24 fps four frames of each five are drawn, not every other.
        assertEquals(listOf(0L, 0L, 66_667L, 100_000L, 133_333L, 166_667L, 166_667L), drawn)
        // The encoder's format change added the track and started the muxer.
        assertEquals(0, track.get())
    }

    @Test
    fun motionStartsOverEachPeriod() {
        // Only the second argument differs, 4 against 0, and the results are 100 and 500.
        assertEquals(100f, TextureRenderer.travel(100f, 4f, 5f), 0f)
        assertEquals(500f, TextureRenderer.travel(100f, 0f, 5f), 0f)
    }
}
