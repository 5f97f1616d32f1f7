package unnamed;

/**
 * Values read from an H.264 sequence parameter set. width and height are the coded picture size
 * in luma samples; horizontalCrop and verticalCrop are the size left after frame cropping, less
 * 8 (AvcDecoderConfig adds the 8 back for its display size). pixelWidthHeightRatio is the sample
 * aspect ratio rounded to an int (1 when absent), frameRate is 1.0 and maxReorderFrames 16 when
 * the VUI does not give them.
 */
public final class SpsData {
    public final int profileIdc;
    public final int constraintFlags;
    public final int levelIdc;
    public final int chromaFormat;
    public final int bitDepth;
    public final int width;
    public final int height;
    public final int horizontalCrop;
    public final int verticalCrop;
    public final int pixelWidthHeightRatio;
    public final float frameRate;
    public final int maxReorderFrames;

    public SpsData(int profileIdc, int constraintFlags, int levelIdc, int chromaFormat, int bitDepth, int width, int height, int horizontalCrop, int verticalCrop, int pixelWidthHeightRatio, float frameRate, int maxReorderFrames) {
        this.profileIdc = profileIdc;
        this.constraintFlags = constraintFlags;
        this.levelIdc = levelIdc;
        this.chromaFormat = chromaFormat;
        this.bitDepth = bitDepth;
        this.width = width;
        this.height = height;
        this.horizontalCrop = horizontalCrop;
        this.verticalCrop = verticalCrop;
        this.pixelWidthHeightRatio = pixelWidthHeightRatio;
        this.frameRate = frameRate;
        this.maxReorderFrames = maxReorderFrames;
    }
}
