/*
 * Parses AVC decoder configuration records built around fixed SPS and PPS bytes and checks the
 * decoded stream properties. It also checks that truncated records fail as malformed while an
 * unsupported NAL length size fails another way. record assembles one record around a given SPS,
 * always with the same PPS; bytes turns int tables into bytes so values above 0x7F can be written
 * as literals.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import org.junit.Test;

public class AvcDecoderConfigTest {
    /** x264 1920x1080 High 4.0 SPS: 1088 coded lines cropped by 8, 30 fps, 2 reorder frames, two 00 00 03. */
    private static final int[] SPS_1080P = {0x67, 0x64, 0x00, 0x28, 0xAC, 0xD9, 0x40, 0x78, 0x02, 0x27, 0xE5, 0xC0,
        0x44, 0x00, 0x00, 0x03, 0x00, 0x04, 0x00, 0x00, 0x03, 0x00, 0xF2, 0x3C, 0x60, 0xC6, 0x58};
    /** x264 1440x1080i (field coded) SPS, SAR 4:3, 25 fps, one 00 00 03. */
    private static final int[] SPS_1080I = {0x67, 0x64, 0x00, 0x28, 0xAC, 0xD9, 0x40, 0x5A, 0x04, 0x4F, 0xDE, 0x1C,
        0x20, 0x00, 0x00, 0x03, 0x00, 0x20, 0x00, 0x00, 0x06, 0x43, 0xE2, 0xC5, 0xB2, 0xC0};
    private static final int[] PPS = {0x68, 0xEE, 0x3C, 0x80};

    /** An AVCDecoderConfigurationRecord with 4-byte NAL lengths, one SPS and one PPS. */
    private static byte[] record(int[] sps) {
        // Header: version 1, the SPS's bytes 1 to 3 as profile, compatibility and level, 0xFF for
        // 4-byte NAL lengths, 0xE1 for one SPS, then the SPS length in two bytes with a zero high
        // byte.
        int[] head = {1, sps[1], sps[2], sps[3], 0xFF, 0xE1, 0, sps.length};
        // Size is the 8 header bytes, the SPS, 3 bytes for the PPS count and its two-byte length,
        // and the PPS.
        int[] all = new int[head.length + sps.length + 3 + PPS.length];
        System.arraycopy(head, 0, all, 0, head.length);
        System.arraycopy(sps, 0, all, head.length, sps.length);
        int p = head.length + sps.length;
        all[p] = 1;
        // The PPS count is 1; the length's high byte stays 0 from array creation and the low byte
        // is 4.
        all[p + 2] = PPS.length;
        System.arraycopy(PPS, 0, all, p + 3, PPS.length);
        return bytes(all);
    }

    private static byte[] bytes(int[] values) {
        byte[] out = new byte[values.length];
        // The cast keeps the low 8 bits, so 0xAC becomes a negative byte with the same bit
        // pattern.
        for (int i = 0; i < values.length; i++) out[i] = (byte) values[i];
        return out;
    }

    @Test
    public void parsesRecordFromRealSpsAndPps() throws Exception {
        AvcDecoderConfig config = AvcDecoderConfig.parse(new ByteReaderInput(record(SPS_1080P)));
        assertEquals(4, config.nalUnitLengthFieldSize);
        assertEquals(2, config.initializationData.size());
        // The PPS is returned with a 00 00 00 01 start code in front instead of its length prefix.
        assertArrayEquals(bytes(new int[] {0, 0, 0, 1, 0x68, 0xEE, 0x3C, 0x80}), (byte[]) config.initializationData.get(1));
        // The codecs string is "avc1." followed by the SPS's bytes 1 to 3 in hex: 64, 00, 28.
        assertEquals("avc1.640028", config.codecs);
        // The coded size is 1920×1088, and cropping 8 lines gives the 1920×1080 display size.
        assertEquals(Arrays.asList(1920, 1088, 1920, 1080, 1, 1, 8, 2), Arrays.asList(config.width, config.height,
                config.displayWidth, config.displayHeight, config.pixelWidthHeightRatio, config.chromaFormat,
                config.bitDepth, config.maxReorderFrames));
        assertEquals(30f, config.frameRate, 0f);

        // Field coding doubles the map units and the vertical crop unit; 4:3 samples round to 1.
        config = AvcDecoderConfig.parse(new ByteReaderInput(record(SPS_1080I)));
        assertEquals(Arrays.asList(1440, 1088, 1440, 1080, 1), Arrays.asList(config.width, config.height,
                config.displayWidth, config.displayHeight, config.pixelWidthHeightRatio));
        assertEquals(25f, config.frameRate, 0f);
    }

    @Test
    public void recordCutShortIsMalformed() throws Exception {
        byte[] full = record(SPS_1080P);
        // The SPS is cut to 8 bytes but the record's length field says 8 as well, so the record
        // holds together and it is the SPS parse that runs out of bytes.
        byte[] shortSps = record(Arrays.copyOf(SPS_1080P, 8));
        // The three cases end inside the SPS, inside the PPS, and inside a consistently short SPS.
        for (byte[] data : new byte[][] {Arrays.copyOf(full, 20), Arrays.copyOf(full, full.length - 5), shortSps}) {
            try {
                AvcDecoderConfig.parse(new ByteReaderInput(data));
                fail();
            } catch (MalformedContentException expected) {
                // Each overrun reaches the caller as a MalformedContentException wrapping the
                // array index error.
                assertEquals(ArrayIndexOutOfBoundsException.class, expected.getCause().getClass());
            }
        }
        // A 3-byte NAL length is refused outside the malformed path.
        full[4] = (byte) 0xFE;
        try {
            AvcDecoderConfig.parse(new ByteReaderInput(full));
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
