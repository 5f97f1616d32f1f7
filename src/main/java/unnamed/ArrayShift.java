package unnamed;

/**
 * Moves the run [start, end) of source to destination index in target.
 */
public final class ArrayShift {
    private ArrayShift() {
    }

    public static void shiftInts(int destination, int start, int end, int[] source, int[] target) {
        System.arraycopy(source, start, target, destination, end - start);
    }

    public static void shiftObjects(int destination, int start, int end, Object[] source, Object[] target) {
        System.arraycopy(source, start, target, destination, end - start);
    }
}
