// Stand-in for XhsEmoticonsKeyboard (sj.keyboard, not served): keyboard helpers.
package sj.keyboard.utils;

import android.app.Activity;
import android.view.WindowManager;

public class EmoticonsKeyboardUtils {
    public static boolean isFullScreen(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }
}
