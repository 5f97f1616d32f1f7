package unnamed;

/** H.264 NAL unit constants and the RFC 6381 codecs string. */
public final class NalUtil {
    /** Annex B start code put in front of each parameter set. */
    public static final byte[] START_CODE = {0, 0, 0, 1};

    private NalUtil() {
    }

    /** Gives "avc1.PPCCLL": profile, constraint flags and level, each as two hex digits. */
    public static String buildCodecs(int profileIdc, int constraintFlags, int levelIdc) {
        return String.format("avc1.%02X%02X%02X", profileIdc, constraintFlags, levelIdc);
    }
}
