/*
 * Parses an AVC decoder configuration record from a byte reader into decoder settings. parse skips
 * four header bytes, reads the NAL length field size, and then copies every parameter set from two
 * counted groups into initializationData, each behind a 4-byte start code. If the first group is
 * non-empty, its first entry is decoded as an SPS for size, crop, aspect, chroma, bit depth,
 * reorder depth, frame rate and codecs string; otherwise these settings take fixed unknown values.
 * Array overruns while reading surface as MalformedContentException.
 */
package unnamed;

import java.util.ArrayList;

public final class AvcDecoderConfig {
    /**
     * Entries from the first group come first, then those from the second group, each prefixed by
     * the 4 bytes of NalUtil.START_CODE.
     */
    public final ArrayList<byte[]> initializationData;
    public final int nalUnitLengthFieldSize;
    public final float frameRate;
    public final int pixelWidthHeightRatio;
    public final String codecs;
    public final int bitDepth;
    public final int chromaFormat;
    public final int displayHeight;
    public final int displayWidth;
    public final int height;
    public final int maxReorderFrames;
    public final int width;

    public AvcDecoderConfig(ArrayList<byte[]> initializationData, int nalUnitLengthFieldSize, int width, int height, int displayWidth, int displayHeight, int pixelWidthHeightRatio, int chromaFormat, int bitDepth, int maxReorderFrames, float frameRate, String codecs) {
        this.initializationData = initializationData;
        this.nalUnitLengthFieldSize = nalUnitLengthFieldSize;
        this.width = width;
        this.height = height;
        this.displayWidth = displayWidth;
        this.displayHeight = displayHeight;
        this.pixelWidthHeightRatio = pixelWidthHeightRatio;
        this.chromaFormat = chromaFormat;
        this.bitDepth = bitDepth;
        this.maxReorderFrames = maxReorderFrames;
        this.frameRate = frameRate;
        this.codecs = codecs;
    }

    public static AvcDecoderConfig parse(ByteReaderInput data) throws MalformedContentException {
        try {
            data.skipBytes(4);
            // Only the low two bits count, plus one: a byte of 0xFF gives 3 + 1 = 4. A result of 3
            // throws IllegalStateException, which the ArrayIndexOutOfBoundsException handler does
            // not catch, so it propagates unchanged.
            int nalUnitLengthFieldLength = (data.readUnsignedByte() & 3) + 1;
            if (nalUnitLengthFieldLength == 3) {
                throw new IllegalStateException();
            }
            ArrayList<byte[]> initializationData = new ArrayList<>();
            // Only the low five bits hold the count, so this group has at most 31 sets.
            int numInitializationParameterSets = data.readUnsignedByte() & 0x1f;
            for (int ips = 0; ips < numInitializationParameterSets; ips++) {
                int length = data.readUnsignedShort();
                // The position is captured before skipBytes so the copy below can read the skipped
                // bytes straight from the backing array.
                int offset = data.position;
                data.skipBytes(length);
                // A 25-byte set becomes a 29-byte array, with the start code in bytes 0 to 3 and
                // the payload from byte 4.
                byte[] nalUnit = new byte[length + 4];
                System.arraycopy(NalUtil.START_CODE, 0, nalUnit, 0, 4);
                System.arraycopy(data.data, offset, nalUnit, 4, length);
                initializationData.add(nalUnit);
            }
            // This count uses the full byte, up to 255. These sets are stored but never parsed.
            int numParameterSets = data.readUnsignedByte();
            for (int ips = 0; ips < numParameterSets; ips++) {
                int length = data.readUnsignedShort();
                int offset = data.position;
                data.skipBytes(length);
                byte[] nalUnit = new byte[length + 4];
                System.arraycopy(NalUtil.START_CODE, 0, nalUnit, 0, 4);
                System.arraycopy(data.data, offset, nalUnit, 4, length);
                initializationData.add(nalUnit);
            }
            String codecs;
            int chromaFormat;
            int bitDepth;
            int maxReorderFrames;
            float frameRate;
            int height;
            int displayWidth;
            int displayHeight;
            int pixelWidthHeightRatio;
            int width;
            // Index 0 is taken from the first group only when that group had entries, so this is
            // the only case in which an SPS is available.
            if (numInitializationParameterSets > 0) {
                byte[] firstSet = initializationData.get(0);
                // Skip the 4-byte start code in front of the first parameter set.
                SpsData sps = ArrayUtils.parseSps(firstSet, 4, firstSet.length);
                width = sps.width;
                height = sps.height;
                displayWidth = sps.horizontalCrop + 8;
                displayHeight = sps.verticalCrop + 8;
                pixelWidthHeightRatio = sps.pixelWidthHeightRatio;
                chromaFormat = sps.chromaFormat;
                bitDepth = sps.bitDepth;
                maxReorderFrames = sps.maxReorderFrames;
                frameRate = sps.frameRate;
                codecs = NalUtil.buildCodecs(sps.profileIdc, sps.constraintFlags, sps.levelIdc);
            } else {
                // With no SPS, dimensions and formats are -1, codecs is null, maxReorderFrames is
                // 16 and frameRate is 1.0.
                codecs = null;
                width = -1;
                height = -1;
                displayWidth = -1;
                chromaFormat = -1;
                bitDepth = -1;
                maxReorderFrames = 16;
                frameRate = 1.0F;
                displayHeight = -1;
                pixelWidthHeightRatio = -1;
            }
            return new AvcDecoderConfig(initializationData, nalUnitLengthFieldLength, width, height, displayWidth, displayHeight, pixelWidthHeightRatio, chromaFormat, bitDepth, maxReorderFrames, frameRate, codecs);
        } catch (ArrayIndexOutOfBoundsException e) {
            // Overruns that raise ArrayIndexOutOfBoundsException, for example a set length larger
            // than the bytes left, are rethrown as malformed content; other exceptions pass
            // through.
            throw MalformedContentException.create(e, "Error parsing AVC config");
        }
    }
}
