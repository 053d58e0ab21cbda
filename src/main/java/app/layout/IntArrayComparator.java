package app.layout;

import java.util.Comparator;

/**
 * Orders int arrays by their first element.
 */
public final class IntArrayComparator implements Comparator<int[]> {

    public IntArrayComparator() { }

    @Override
    public final int compare(int[] a, int[] b) {
        // Only index 0 is read. Arrays that are equal there compare equal, and an empty array
        // throws.
        return a[0] - b[0];
    }

}
