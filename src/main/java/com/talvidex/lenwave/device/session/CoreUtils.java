package com.talvidex.lenwave.device.session;

/**
 * Decodes a rope mode code, the value the rope reports and the app sends as its mode argument
 * (R.array.rope_time_mode / rope_count_mode, hex): 0x01-0x05 count down 30 s, 1, 2, 3 and 5
 * min; 0x11-0x15 count down 50, 100, 200, 500 and 1000 jumps; any other code is free jumping.
 */
public class CoreUtils {
    private static final int[] DURATIONS = {30, 60, 120, 180, 300};
    private static final int[] COUNTS = {50, 100, 200, 500, 1000};

    /**
     * 1 free jumping, 2 count down by time, 3 count down by jumps.
     */
    public static int getGameMode(int mode) {
        if (mode >= 0x01 && mode < 0x01 + DURATIONS.length) {
            return 2;
        }
        if (mode >= 0x11 && mode < 0x11 + COUNTS.length) {
            return 3;
        }
        return 1;
    }

    /**
     * Target seconds of a time mode, 0 for other modes.
     */
    public static int getTargetDuration(int mode) {
        return getGameMode(mode) == 2 ? DURATIONS[mode - 0x01] : 0;
    }

    /**
     * Target jumps of a count mode, 0 for other modes.
     */
    public static int getTargetCount(int mode) {
        return getGameMode(mode) == 3 ? COUNTS[mode - 0x11] : 0;
    }
}
