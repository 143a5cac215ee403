package com.talvidex.lenwave.utils;

import android.content.Context;

import com.talvidex.lenwave.R;

/**
 * Names of the rope game modes, as the target popup shows them: mode 2 counts down time, 3
 * counts down jumps, anything else is free jumping. The mode argument is the rope mode code of
 * R.array.rope_time_mode / rope_count_mode ("label,hex code"), e.g. 0x03 is "2分钟".
 */
public class GameModeUtils {

    public static String getModeName(Context context, int gameMode) {
        if (gameMode == 2) {
            return context.getString(R.string.countdown_time);
        } else if (gameMode == 3) {
            return context.getString(R.string.countdown_count);
        }
        return context.getString(R.string.free_jump);
    }

    /**
     * The label of the code in either array, or "" for a code that neither array lists.
     */
    public static String getArgsName(Context context, int gameArgs) {
        int[] arrays = {R.array.rope_time_mode, R.array.rope_count_mode};
        for (int array : arrays) {
            for (String item : context.getResources().getStringArray(array)) {
                String[] parts = item.split(",");
                if (Integer.parseInt(parts[1], 16) == gameArgs) {
                    return parts[0];
                }
            }
        }
        return "";
    }
}
