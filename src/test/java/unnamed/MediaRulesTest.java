/*
 * Checks the value rules of several small media types: equality and hash codes of CommentFrame,
 * Mp4TimestampData and TimeSpan, which samples SampleTracker passes to its callback, and the
 * message and code DecoderFailedException carries.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaRulesTest {
    @Test
    public void commentFrameEqualityAndHash() {
        CommentFrame frame = new CommentFrame("eng", "desc", null);
        assertEquals(frame, new CommentFrame("eng", "desc", null));
        assertNotEquals(frame, new CommentFrame("eng", "desc", "text"));
        assertNotEquals(frame, new CommentFrame("deu", "desc", null));
        // The hash starts at 17 (17 × 31 = 527) and adds language, then description, then text,
        // multiplying by 31 before each; a null text adds 0.
        assertEquals(31 * (31 * (527 + "eng".hashCode()) + "desc".hashCode()), frame.hashCode());
        assertEquals(frame.hashCode() + "text".hashCode(), new CommentFrame("eng", "desc", "text").hashCode());
        // Swapping description and text changes the hash because each field is multiplied by a
        // different power of 31.
        assertNotEquals(new CommentFrame("eng", "a", "b").hashCode(), new CommentFrame("eng", "b", "a").hashCode());
    }

    @Test
    public void timestampsAndSpansCompareByValue() {
        Mp4TimestampData stamp = new Mp4TimestampData(1, 2, 90000);
        assertEquals(stamp, new Mp4TimestampData(1, 2, 90000));
        assertEquals(stamp.hashCode(), new Mp4TimestampData(1, 2, 90000).hashCode());
        // Swapping the first two values changes the hash, so field order counts.
        assertNotEquals(stamp.hashCode(), new Mp4TimestampData(2, 1, 90000).hashCode());

        ConfigBuilder builder = new ConfigBuilder();
        builder.durationUs = 1;
        TimeSpan span = new TimeSpan(builder);
        assertEquals(span, new TimeSpan(builder));
        // 923521 is 31⁴, the expected hash for a builder with only durationUs set to 1.
        assertEquals(923521, span.hashCode());
    }

    @Test
    public void sampleTrackerEmitsOnlyTimedNonEmptySamples() {
        List<String> samples = new ArrayList<>();
        SampleTracker tracker = new SampleTracker((timeUs, flags, size, offset, cryptoData) ->
                samples.add(timeUs + " " + flags + " " + size + " " + offset + " " + cryptoData));
        tracker.timeUs = 40000;
        tracker.lastOffset = 1000;
        tracker.offset = 1000;
        // offset equals lastOffset, so this sample would be empty and nothing is emitted.
        tracker.emitSample(7);
        tracker.offset = 1500;
        tracker.keyframe = true;
        // 1500 − 1000 gives size 500, and the keyframe gives flags 1; the argument 7 is passed on
        // as the offset.
        tracker.emitSample(7);
        tracker.timeUs = Long.MIN_VALUE + 1;
        // With the time set to Long.MIN_VALUE + 1, nothing is emitted.
        tracker.emitSample(7);
        assertEquals(List.of("40000 1 500 7 null"), samples);
    }

    @Test
    public void decoderFailureNamesMimeTypeAndHasNoCodecError() {
        DecoderFailedException e = new DecoderFailedException(new IllegalStateException(), new DecoderFormat("video/avc"));
        assertEquals("Decoder failed: video/avc", e.getMessage());
        // A cause that is not a codec error leaves errorCode at 0.
        assertEquals(0, e.errorCode);
        assertTrue(e.getCause() instanceof IllegalStateException);
        // A null format puts "null" in the message rather than failing.
        assertEquals("Decoder failed: null", new DecoderFailedException(null, null).getMessage());
    }
}
