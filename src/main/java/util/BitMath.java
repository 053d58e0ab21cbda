package util;

import com.valralor.calculator.core.IntegerSize;

import java.util.Random;

/**
 * Bit helpers of programmer mode: rotating within an integer size and drawing random bits.
 */
public final class BitMath {

    /** Rotates the low bits of the size left by n places. */
    public static long rotateLeft(long value, IntegerSize size, long n) {
        int bits = size.getBits();
        int shift = (int) Math.floorMod(n, (long) bits);
        long masked = size.mask(value);
        return shift == 0 ? masked : size.mask((masked << shift) | (masked >>> (bits - shift)));
    }

    /** Rotates the low bits of the size right by n places. */
    public static long rotateRight(long value, IntegerSize size, long n) {
        int bits = size.getBits();
        return rotateLeft(value, size, bits - Math.floorMod(n, (long) bits));
    }

    /** A random number of the given bit width. */
    public static long randomLong(Random random, int bits) {
        long value = random.nextLong();
        return bits == 64 ? value : value & ((1L << bits) - 1);
    }
}
