/*
 * Chooses a square bitmap side that fits in the memory the app has left, counting both the Java
 * heap in use and the native heap.
 */
package dallavan.com.photoblender.utils;

import android.os.Debug;

public class SizeUtils {

    /**
     * The side of the square picture to save: maxSide, halved while an ARGB_8888 bitmap of that
     * side would not fit in the free memory.
     */
    public static int getScaledSize(int maxSide) {
        Runtime runtime = Runtime.getRuntime();
        long available = runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory())
                - Debug.getNativeHeapAllocatedSize();
        int side = maxSide;
        // The 4L makes the byte count a long so large sides cannot overflow int; with maxSide 4096
        // (64 MiB) and 20 MiB free, one halving gives 2048 (16 MiB), which fits.
        while (side > 1 && 4L * side * side > available) {
            side /= 2;
        }
        return side;
    }
}
