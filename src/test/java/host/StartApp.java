package host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import com.talvidex.lenwave.activities.ServiceActivity;
import com.talvidex.lenwave.services.SportService;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of starting the app (not a test; left out of the test run): starts the manifest's launcher
 * activity, or -Dstart.activity=CLASS, the way Android would, follows every activity the app starts, and saves a
 * PNG of each screen under target/screens/. -Dstart.steps=a,b,... are the user's acts, one per screen: a view id
 * name to click, or tap when it takes no clicks (looked up in the dialog on top, else the activity), "id=text" to type
 * text into that field, "id^" to pull that list up past its end (load more), "swipe" for the next ViewPager page, or
 * "back". A screen that finishes uncovers the one below.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private final File dir = new File("target/screens");
    private int shot;
    private boolean bound;

    @Test
    public void start() throws Exception {
        dir.mkdirs();
        String name = System.getProperty("start.activity", "");
        Intent intent = name.isEmpty()
                ? RuntimeEnvironment.getApplication().getPackageManager()
                        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())
                : new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
        List<String> steps = new ArrayList<>();
        for (String s : System.getProperty("start.steps", "").split(",")) {
            if (!s.trim().isEmpty()) steps.add(s.trim());
        }
        List<Activity> stack = new ArrayList<>();
        stack.add(launch(intent));
        while (true) {
            Activity activity = stack.get(stack.size() - 1);
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                stack.add(launch(next));
            } else if (activity.isFinishing() && stack.size() > 1) {
                stack.removeIf(Activity::isFinishing);
                if (stack.isEmpty()) break;
                save(stack.get(stack.size() - 1));
            } else if (!steps.isEmpty()) {
                step(activity, steps.remove(0));
                save(activity);
            } else {
                break;
            }
        }
    }

    private Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (ServiceActivity.class.isAssignableFrom(type)) bindSportService();
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        save(activity);
        return activity;
    }

    /**
     * Android creates a service on the first bindService (BIND_AUTO_CREATE); Robolectric only hands over a binder
     * given beforehand: SportService, the one the app binds (ServiceActivity), is created before such a screen starts.
     */
    private void bindSportService() {
        if (bound) return;
        bound = true;
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, SportService.class);
        SportService service = Robolectric.buildService(SportService.class, intent).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, SportService.class), service.onBind(intent));
    }

    private void step(Activity activity, String step) {
        View root = top(activity);
        if (step.equals("swipe")) {
            ViewPager pager = find(root, ViewPager.class);
            pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        } else if (step.equals("back")) {
            activity.onBackPressed();
        } else {
            String[] idText = step.split("=", 2);
            boolean pull = idText[0].endsWith("^");
            View view = root.findViewById(activity.getResources().getIdentifier(idText[0].replace("^", ""), "id", activity.getPackageName()));
            if (pull) {
                // A finger drags the list up from its bottom edge across the screen, past the list's end (to load more).
                long now = SystemClock.uptimeMillis();
                float x = view.getWidth() / 2f, y = view.getHeight() - 1;
                view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                for (int i = 1; i <= 20; i++) {
                    view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
                }
                view.dispatchTouchEvent(MotionEvent.obtain(now, now + 210, MotionEvent.ACTION_UP, x, y - 1200, 0));
            } else if (idText.length == 2) {
                ((TextView) view).setText(idText[1]);
            } else if (view.isClickable()) {
                view.performClick();
            } else {
                long now = SystemClock.uptimeMillis();
                view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
                view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
            }
        }
        endAnimations(root);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static View top(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Android ends a view animation in the frames it draws and tells the view; Robolectric clears it when the looper
     * runs, untold. So every finite one a step starts is ended here: cleared unless it fills after, the view told
     * (onAnimationEnd).
     */
    private static void endAnimations(View view) {
        Animation animation = view.getAnimation();
        if (animation != null && animation.getRepeatCount() != Animation.INFINITE) {
            if (!animation.getFillAfter()) view.clearAnimation();
            ReflectionHelpers.callInstanceMethod(view, "onAnimationEnd");
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            endAnimations(((ViewGroup) view).getChildAt(i));
        }
    }

    private void save(Activity activity) throws Exception {
        // Answers of the server stand-in come on other threads: give them a second to reach the screen.
        View decor = activity.getWindow().getDecorView();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            canvas.translate((bitmap.getWidth() - top.getWidth()) / 2f, (bitmap.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        File file = new File(dir, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
