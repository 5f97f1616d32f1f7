package unnamed;

/** Array helpers shared by the parsers and the sparse listener array. */
public final class ArrayUtils {
    /** Marks a removed slot in a sparse array; the slot may be reused. */
    public static final Object DELETED = new Object();

    private ArrayUtils() {
    }

    /**
     * Searches the first size entries of the sorted keys. Returns the index of key, or the bitwise
     * complement of the index where it would be inserted.
     */
    public static int binarySearch(int[] keys, int size, int key) {
        int low = 0;
        int high = size - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int midKey = keys[mid];
            if (midKey < key) {
                low = mid + 1;
            } else if (midKey > key) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        return ~low;
    }

    /** Sample aspect ratios for aspect_ratio_idc 1 to 16 (H.264 table E-1), as width, height. */
    private static final int[] ASPECT_RATIOS = {
        1, 1, 12, 11, 10, 11, 16, 11, 40, 33, 24, 11, 20, 11, 32, 11,
        80, 33, 18, 11, 15, 11, 64, 33, 160, 99, 4, 3, 3, 2, 2, 1};

    /**
     * Parses the H.264 sequence parameter set NAL unit in nal from offset (its header byte) up to
     * limit. Reading past the end throws ArrayIndexOutOfBoundsException.
     */
    public static SpsData parseSps(byte[] nal, int offset, int limit) {
        // Drop the emulation prevention byte of each 00 00 03 to get the raw payload.
        byte[] rbsp = new byte[limit - offset];
        int length = 0;
        int zeros = 0;
        for (int i = offset + 1; i < limit; i++) {
            if (zeros >= 2 && nal[i] == 3) {
                zeros = 0;
                continue;
            }
            zeros = nal[i] == 0 ? zeros + 1 : 0;
            rbsp[length++] = nal[i];
        }
        Bits in = new Bits(rbsp, length);
        int profileIdc = in.read(8);
        int constraintFlags = in.read(8);
        int levelIdc = in.read(8);
        in.ue(); // seq_parameter_set_id
        int chromaFormat = 1;
        boolean separateColourPlane = false;
        int bitDepth = 8;
        if (profileIdc == 100 || profileIdc == 110 || profileIdc == 122 || profileIdc == 244 || profileIdc == 44
                || profileIdc == 83 || profileIdc == 86 || profileIdc == 118 || profileIdc == 128 || profileIdc == 138
                || profileIdc == 139 || profileIdc == 134 || profileIdc == 135) {
            chromaFormat = in.ue();
            if (chromaFormat == 3) {
                separateColourPlane = in.read(1) == 1;
            }
            bitDepth = in.ue() + 8;
            in.ue(); // bit_depth_chroma_minus8
            in.read(1); // qpprime_y_zero_transform_bypass_flag
            if (in.read(1) == 1) {
                for (int i = 0; i < (chromaFormat != 3 ? 8 : 12); i++) {
                    if (in.read(1) == 1) {
                        skipScalingList(in, i < 6 ? 16 : 64);
                    }
                }
            }
        }
        in.ue(); // log2_max_frame_num_minus4
        int picOrderCntType = in.ue();
        if (picOrderCntType == 0) {
            in.ue(); // log2_max_pic_order_cnt_lsb_minus4
        } else if (picOrderCntType == 1) {
            in.read(1); // delta_pic_order_always_zero_flag
            in.se(); // offset_for_non_ref_pic
            in.se(); // offset_for_top_to_bottom_field
            for (int i = in.ue(); i > 0; i--) {
                in.se(); // offset_for_ref_frame
            }
        }
        in.ue(); // max_num_ref_frames
        in.read(1); // gaps_in_frame_num_value_allowed_flag
        int widthInMbs = in.ue() + 1;
        int heightInMapUnits = in.ue() + 1;
        int frameMbsOnly = in.read(1);
        if (frameMbsOnly == 0) {
            in.read(1); // mb_adaptive_frame_field_flag
        }
        in.read(1); // direct_8x8_inference_flag
        int width = widthInMbs * 16;
        int height = (2 - frameMbsOnly) * heightInMapUnits * 16;
        int croppedWidth = width;
        int croppedHeight = height;
        if (in.read(1) == 1) {
            int cropUnitX = 1;
            int cropUnitY = 2 - frameMbsOnly;
            if (!separateColourPlane && chromaFormat != 0) {
                cropUnitX = chromaFormat == 3 ? 1 : 2;
                cropUnitY *= chromaFormat == 1 ? 2 : 1;
            }
            croppedWidth -= (in.ue() + in.ue()) * cropUnitX;
            croppedHeight -= (in.ue() + in.ue()) * cropUnitY;
        }
        int pixelWidthHeightRatio = 1;
        float frameRate = 1.0F;
        int maxReorderFrames = 16;
        if (in.read(1) == 1) {
            if (in.read(1) == 1) {
                int aspectRatioIdc = in.read(8);
                int sarWidth = 0;
                int sarHeight = 0;
                if (aspectRatioIdc == 255) {
                    sarWidth = in.read(16);
                    sarHeight = in.read(16);
                } else if (aspectRatioIdc >= 1 && aspectRatioIdc <= 16) {
                    sarWidth = ASPECT_RATIOS[2 * aspectRatioIdc - 2];
                    sarHeight = ASPECT_RATIOS[2 * aspectRatioIdc - 1];
                }
                if (sarWidth != 0 && sarHeight != 0) {
                    pixelWidthHeightRatio = Math.round((float) sarWidth / sarHeight);
                }
            }
            if (in.read(1) == 1) {
                in.read(1); // overscan_appropriate_flag
            }
            if (in.read(1) == 1) {
                in.read(4); // video_format, video_full_range_flag
                if (in.read(1) == 1) {
                    in.read(24); // colour_primaries, transfer_characteristics, matrix_coefficients
                }
            }
            if (in.read(1) == 1) {
                in.ue(); // chroma_sample_loc_type_top_field
                in.ue(); // chroma_sample_loc_type_bottom_field
            }
            if (in.read(1) == 1) {
                long numUnitsInTick = in.read(32) & 0xFFFFFFFFL;
                long timeScale = in.read(32) & 0xFFFFFFFFL;
                in.read(1); // fixed_frame_rate_flag
                // A frame lasts two ticks.
                frameRate = timeScale / (2.0F * numUnitsInTick);
            }
            boolean nalHrd = in.read(1) == 1;
            if (nalHrd) {
                skipHrdParameters(in);
            }
            boolean vclHrd = in.read(1) == 1;
            if (vclHrd) {
                skipHrdParameters(in);
            }
            if (nalHrd || vclHrd) {
                in.read(1); // low_delay_hrd_flag
            }
            in.read(1); // pic_struct_present_flag
            if (in.read(1) == 1) {
                in.read(1); // motion_vectors_over_pic_boundaries_flag
                in.ue(); // max_bytes_per_pic_denom
                in.ue(); // max_bits_per_mb_denom
                in.ue(); // log2_max_mv_length_horizontal
                in.ue(); // log2_max_mv_length_vertical
                maxReorderFrames = in.ue();
                in.ue(); // max_dec_frame_buffering
            }
        }
        return new SpsData(profileIdc, constraintFlags, levelIdc, chromaFormat, bitDepth, width, height, croppedWidth - 8, croppedHeight - 8, pixelWidthHeightRatio, frameRate, maxReorderFrames);
    }

    private static void skipScalingList(Bits in, int size) {
        int lastScale = 8;
        int nextScale = 8;
        for (int j = 0; j < size; j++) {
            if (nextScale != 0) {
                nextScale = (lastScale + in.se() + 256) % 256;
            }
            lastScale = nextScale == 0 ? lastScale : nextScale;
        }
    }

    private static void skipHrdParameters(Bits in) {
        int cpbCount = in.ue() + 1;
        in.read(8); // bit_rate_scale, cpb_size_scale
        for (int i = 0; i < cpbCount; i++) {
            in.ue(); // bit_rate_value_minus1
            in.ue(); // cpb_size_value_minus1
            in.read(1); // cbr_flag
        }
        in.read(20); // four delay and offset lengths
    }

    /** Reads bits, most significant first, from the first length bytes of data. */
    private static final class Bits {
        private final byte[] data;
        private final int length;
        private int bitPosition;

        Bits(byte[] data, int length) {
            this.data = data;
            this.length = length;
        }

        /** Reads count bits (at most 32) as an unsigned number. */
        int read(int count) {
            int value = 0;
            for (int i = 0; i < count; i++) {
                int index = bitPosition >> 3;
                if (index >= length) {
                    throw new ArrayIndexOutOfBoundsException(index);
                }
                value = (value << 1) | ((data[index] >> (7 - (bitPosition & 7))) & 1);
                bitPosition++;
            }
            return value;
        }

        /** Reads an unsigned exp-Golomb code. */
        int ue() {
            int leadingZeros = 0;
            while (read(1) == 0) {
                leadingZeros++;
            }
            return (1 << leadingZeros) - 1 + (leadingZeros > 0 ? read(leadingZeros) : 0);
        }

        /** Reads a signed exp-Golomb code: 1, -1, 2, -2 ... for codes 1, 2, 3, 4 ... */
        int se() {
            int code = ue();
            return (code & 1) == 1 ? (code + 1) / 2 : -(code / 2);
        }
    }
}
