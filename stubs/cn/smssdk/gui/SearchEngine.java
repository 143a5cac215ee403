// Stand-in for SMSSDK's country search engine (not served): the real one loads its pinyin data and
// then runs the callback; here there is nothing to load, so the callback runs next on the main thread.
package cn.smssdk.gui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SearchEngine {
    public static void prepare(Context context, Runnable afterPrepare) {
        new Handler(Looper.getMainLooper()).post(afterPrepare);
    }
}
