package unnamed;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.SystemClock;

/** Utilities for tracking time with {@link SystemClock}. */
public final class Clock {
    /** The conversion factor from nanoseconds to milliseconds (10^-6). */
    public static final double MICRO_SCALE = 1.0 / Math.pow(10, 6);

    /**
     * Returns the time elapsed since a previous timestamp, in milliseconds.
     * @param start The timestamp, in nanoseconds, representing the beginning of the measurement
     *              period.
     * @return The elapsed milliseconds between start and now.
     */
    public static double elapsedSince(final long start) {
        // start must come from nowNanos; another clock gives a meaningless difference. Example:
        // 2,500,000 ns elapsed gives 2.5 ms.
        return (Clock.nowNanos() - start) * MICRO_SCALE;
    }

    /**
     * Returns the current time from {@link SystemClock}, with a precision of nanoseconds.
     *
     * @see SystemClock#elapsedRealtimeNanos() SystemClock.elapsedRealtimeNanos()
     * @return The timestamp representing the current time.
     */
    @TargetApi(value = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static long nowNanos() {
        // elapsedRealtimeNanos exists only from API 17. TargetApi silences lint but does not guard
        // older devices.
        return SystemClock.elapsedRealtimeNanos();
    }
}
