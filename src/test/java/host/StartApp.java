package host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.talvidex.lenwave.activities.LoginActivity;
import com.talvidex.lenwave.activities.MainActivity;
import com.talvidex.lenwave.activities.ServiceActivity;
import com.talvidex.lenwave.services.SportService;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import device.CalendarStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of starting the app (not a test; left out of the test run): starts the manifest's launcher
 * activity, or -Dstart.activity=CLASS (with -Dstart.data=URI, or the screen that takes that link), the way Android would, follows every activity the app starts (pausing the one
 * below, and handing a screen's result back to it when it finishes), answers intents meant for the system's own apps,
 * and saves a PNG of each screen under target/screens/, printing the toasts, dialogs and web pages shown.
 * -Dstart.user=PHONE:PASSWORD signs in through the sign-in screen first. -Dstart.steps=a,b,... are the user's acts (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartApp {

    /** A screen on the back stack, with the intent and request code that started it. */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    /**
     * The system's media store, as far as the platform asks it when the app hands a file to the camera
     * (MediaStore.scanFile): the scanned file keeps its file Uri.
     */
    public static class MediaStand extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private final File dir = new File("target/screens");
    private final List<Screen> stack = new ArrayList<>();
    private final Map<WebView, String> pages = new HashMap<>();
    private int shot, toasts, dialogs;

    @Test
    public void start() throws Exception {
        dir.mkdirs();
        Sensors.phone(false);
        Robolectric.setupContentProvider(MediaStand.class, MediaStore.AUTHORITY);
        Robolectric.setupContentProvider(CalendarStandIn.class, "com.android.calendar");
        // The app's own toasts (FrozenToast) are untouchable windows titled Toast, open for a few seconds: printed as they open.
        List<View> views = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        ReflectionHelpers.setField(WindowManagerGlobal.getInstance(), "mViews", new ArrayList<View>(views) {
            @Override
            public boolean add(View window) {
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
                TextView text = find(window, TextView.class);
                if ("Toast".contentEquals(params.getTitle()) && (params.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0 && text != null) {
                    System.out.println("toast: " + text.getText());
                }
                return super.add(window);
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("start.activity", ""), user = System.getProperty("start.user", "");
        String data = System.getProperty("start.data", "");
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // As am start: the named screen, or the one whose filter takes a VIEW of the data, with the data.
        Intent named = name.isEmpty() ? new Intent(Intent.ACTION_VIEW) : new Intent().setClassName(app, name);
        if (!data.isEmpty()) named.setData(Uri.parse(data));
        boolean direct = !name.isEmpty() || !data.isEmpty();
        open(user.isEmpty() && direct ? named : launcher, -1);
        settle();
        if (!user.isEmpty()) signIn(user.split(":", 2));
        Sensors.feed();
        if (!user.isEmpty()) {
            if (direct) open(named, -1);
            settle();
        }
        if (!System.getProperty("start.fragment", "").isEmpty()) openFragment(System.getProperty("start.fragment"));
        // Commas inside {} or [] belong to a js: step's JSON.
        int depth = 0, from = 0;
        String steps = System.getProperty("start.steps", "") + ",";
        for (int i = 0; i < steps.length(); i++) {
            char c = steps.charAt(i);
            depth += c == '{' || c == '[' ? 1 : c == '}' || c == ']' ? -1 : 0;
            if (c == ',' && depth == 0) {
                String step = steps.substring(from, i).trim();
                from = i + 1;
                if (!step.isEmpty() && !stack.isEmpty()) act(step);
            }
        }
    }

    /**
     * -Dstart.user, as a new user on the first start: agree to the privacy terms, page through the guide, sign in
     * (if that fails, register the phone through the registration screen with the SMS code of -Dstub.sms.code, 1357
     * when unset, and sign in again), leave the first-login profile as it is and dismiss the guide overlay.
     */
    private void signIn(String[] user) throws Exception {
        for (String step : new String[] {"bt_privacy_agree", "swipe", "swipe", "enter"}) act(step);
        if (!logIn(user)) {
            if (System.getProperty("stub.sms.code") == null) System.setProperty("stub.sms.code", "1357");
            for (String step : new String[] {"tv_login_register", "et_reg_phone=" + user[0], "btn_reg_sendcode",
                    "et_reg_vercode=" + System.getProperty("stub.sms.code"), "bt_reg_next", "et_reg_pwd=" + user[1],
                    "et_reg_confirm=" + user[1], "bt_reg_submit"}) act(step);
            backTo(LoginActivity.class);
            if (!logIn(user)) throw new IllegalStateException("start.user: sign-in failed");
        }
        backTo(MainActivity.class);
        View guide = find(top(), "guideView");
        if (guide != null && guide.isShown()) act("guideView");
    }

    private boolean logIn(String[] user) throws Exception {
        for (String step : new String[] {"et_login_username=" + user[0], "et_login_password=" + user[1], "bt_login"}) act(step);
        return !(top() instanceof LoginActivity);
    }

    private void backTo(Class<?> type) throws Exception {
        for (int i = 0; i < 5 && !type.isInstance(top()); i++) act("back");
    }

    private Activity top() {
        return stack.get(stack.size() - 1).controller.get();
    }

    private void act(String step) throws Exception {
        Activity activity = top();
        step(activity, step);
        Sensors.services();
        // A screen that finishes is off the phone's display (and may have let go of what it drew): the one below shows.
        if (activity.isFinishing()) settle();
        if (!stack.isEmpty()) save(top());
        settle();
    }

    /** Follows the screens the app starts and finishes until it waits for the user. */
    private void settle() throws Exception {
        while (!stack.isEmpty()) {
            Activity top = top();
            IntentForResult next = Shadows.shadowOf(top).getNextStartedActivityForResult();
            if (next != null) {
                Shadows.shadowOf(top).getNextStartedActivity();
                open(next.intent, next.requestCode);
            } else if (top.isFinishing()) {
                close();
            } else {
                return;
            }
        }
    }

    private void open(Intent intent, int requestCode) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = intent.getComponent();
        ResolveInfo resolved = component == null ? app.getPackageManager().resolveActivity(intent, 0) : null;
        if (resolved != null) component = new ComponentName(resolved.activityInfo.packageName, resolved.activityInfo.name);
        Class<?> type;
        try {
            type = Class.forName(component.getClassName());
        } catch (ClassNotFoundException | NullPointerException e) {
            type = Object.class;
        }
        if (!Activity.class.isAssignableFrom(type)) {
            answer(intent, requestCode);
            return;
        }
        if (ServiceActivity.class.isAssignableFrom(type)) bindSportService();
        // A singleTask screen already open comes back to the top, the screens above it closed, and gets the intent.
        for (int i = 0; i < stack.size(); i++) {
            if (stack.get(i).controller.get().getClass() == type
                    && app.getPackageManager().getActivityInfo(component, 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
                while (stack.size() > i + 1) close();
                stack.get(i).controller.newIntent(intent);
                save(top());
                return;
            }
        }
        Screen below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) below.controller.pause();
        stack.add(new Screen(Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup(), intent, requestCode));
        if (below != null) below.controller.stop();
        // A screen that finished is destroyed once it is covered.
        for (int i = stack.size() - 2; i >= 0; i--) {
            if (stack.get(i).controller.get().isFinishing()) stack.remove(i).controller.destroy();
        }
        save(top());
    }

    /** -Dstart.fragment=CLASS: a page that no screen of the app holds, shown alone in a bare screen. */
    private void openFragment(String name) throws Exception {
        if (!stack.isEmpty()) stack.get(stack.size() - 1).controller.pause().stop();
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, Class.forName(name).asSubclass(Fragment.class).newInstance()).commitNow();
        stack.add(new Screen(host, host.getIntent(), -1));
        save(top());
    }

    /** The top screen finished: the one below comes back, with the result if it asked for one. */
    private void close() throws Exception {
        Screen done = stack.remove(stack.size() - 1);
        done.controller.pause();
        if (!stack.isEmpty()) {
            Screen below = stack.get(stack.size() - 1);
            below.controller.restart();
            if (done.requestCode >= 0) {
                Shadows.shadowOf(below.controller.get()).receiveResult(done.intent,
                        Shadows.shadowOf(done.controller.get()).getResultCode(), Shadows.shadowOf(done.controller.get()).getResultIntent());
            }
            below.controller.resume();
        }
        done.controller.stop().destroy();
        if (!stack.isEmpty()) save(top());
    }

    /**
     * An intent that no screen of the app takes goes to a system app: an image pick or a photo returns the file of
     * -Dstart.image, a crop the picture squared to the size asked; anything else (dial, market, install, share...) is
     * printed and returns RESULT_CANCELED.
     */
    private void answer(Intent intent, int requestCode) throws Exception {
        System.out.println("intent: " + intent.getAction() + " " + (intent.getData() != null ? intent.getData() : intent.getType() != null ? intent.getType() : ""));
        if (requestCode < 0) return;
        String image = System.getProperty("start.image", ""), action = String.valueOf(intent.getAction());
        Intent data = null;
        String[] images = image.split(",");
        if (!image.isEmpty() && (action.equals(Intent.ACTION_PICK) || action.equals(Intent.ACTION_GET_CONTENT))) {
            data = new Intent().setData(Uri.fromFile(new File(images[0]).getAbsoluteFile()));
            // Several files (comma-separated) are picked together where the pick allows several.
            if (images.length > 1 && intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)) {
                ClipData clip = ClipData.newRawUri("", data.getData());
                for (int i = 1; i < images.length; i++) clip.addItem(new ClipData.Item(Uri.fromFile(new File(images[i]).getAbsoluteFile())));
                data.setClipData(clip);
            }
        } else if (!image.isEmpty() && action.equals(MediaStore.ACTION_IMAGE_CAPTURE)) {
            Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            data = new Intent();
            if (output != null) {
                Files.copy(new File(images[0]).toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            } else {
                data.putExtra("data", BitmapFactory.decodeFile(images[0]));
            }
        } else if (action.equals("com.android.camera.action.CROP") && intent.getData() != null) {
            Bitmap picture = BitmapFactory.decodeFile(intent.getData().getPath());
            int side = Math.min(picture.getWidth(), picture.getHeight());
            data = new Intent().putExtra("data", Bitmap.createScaledBitmap(Bitmap.createBitmap(picture, 0, 0, side, side),
                    intent.getIntExtra("outputX", side), intent.getIntExtra("outputY", side), true));
        }
        Shadows.shadowOf(top()).receiveResult(intent, data != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        save(top());
    }

    /** SportService, the one the app binds (ServiceActivity), is there before such a screen starts (Sensors.service). */
    private void bindSportService() {
        Sensors.service(new Intent(RuntimeEnvironment.getApplication(), SportService.class));
    }

    private void step(Activity activity, String step) throws Exception {
        if (step.equals("swipe")) {
            ViewPager pager = find(activity.getWindow().getDecorView(), ViewPager.class);
            pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        } else if (step.equals("back")) {
            activity.onBackPressed();
        } else if (step.equals("wait") || step.startsWith("wait:")) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(step.equals("wait") ? 1 : Long.parseLong(step.substring(5))));
        } else if (step.startsWith("swipe:")) {
            // a finger drawn across the view, from its left edge to its right
            View view = view(activity, step.substring(6));
            long now = SystemClock.uptimeMillis();
            float y = view.getHeight() / 2f;
            int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
            for (int i = 0; i < 3; i++) view.dispatchTouchEvent(MotionEvent.obtain(now, now, actions[i], i == 0 ? 1 : view.getWidth() - 1, y, 0));
        } else if (step.equals("power")) {
            // the power key, twice: the screen goes off, then on again
            activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        } else if (step.equals("notification")) {
            // the user taps the app's latest notification
            List<Notification> shown = Shadows.shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
            activity.startActivity(Shadows.shadowOf(shown.get(shown.size() - 1).contentIntent).getSavedIntent());
        } else if (step.equals("push")) {
            // JPush delivers the next push of -Dstub.jpush.notify
            if (!JPushInterface.deliver(activity)) System.out.println("push: none delivered");
        } else if (step.equals("open")) {
            JPushInterface.open();
        } else if (step.equals("alarm")) {
            Sensors.alarm();
        } else if (step.equals("shake")) {
            Sensors.accel(Arrays.asList("0,25,0,9.8", "0,-25,0,9.8", "0,25,0,9.8"));   // a hard shake: three strong readings
        } else if (step.startsWith("menu:")) {
            menu(activity, step.substring(5));
        } else if (step.startsWith("js:")) {
            // What the page's script does for JSBridge.call(API, METHOD, data): post the message to the native receiver.
            String[] nameJson = step.substring(3).split("=", 2);
            int dot = nameJson[0].lastIndexOf('.');
            JSONObject message = new JSONObject().put("api", nameJson[0].substring(0, Math.max(dot, 0)))
                    .put("method", nameJson[0].substring(dot + 1)).put("data", new JSONObject(nameJson[1]));
            Object receiver = Shadows.shadowOf(find(activity.getWindow().getDecorView(), WebView.class)).getJavascriptInterface("JSBridgeNative");
            receiver.getClass().getMethod("postMessage", String.class).invoke(receiver, message.toString());
        } else if (step.contains("=")) {
            TextView field = (TextView) view(activity, step.substring(0, step.indexOf('=')));
            field.requestFocus(); // typing goes to the focused field (Robolectric's getCurrentFocus is told)
            Shadows.shadowOf(activity).setCurrentFocus(field);
            field.setText(step.substring(step.indexOf('=') + 1));
        } else if (step.endsWith("!") && step.contains("#")) {
            // a long press on row N of a list
            AdapterView<?> list = (AdapterView<?>) view(activity, step.substring(0, step.indexOf('#')));
            int n = Integer.parseInt(step.substring(step.indexOf('#') + 1, step.length() - 1));
            list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(n - list.getFirstVisiblePosition()), n, list.getItemIdAtPosition(n));
        } else if (step.endsWith("^")) {
            pull(view(activity, step.substring(0, step.length() - 1)));
        } else if (step.endsWith("!")) {
            view(activity, step.substring(0, step.length() - 1)).performLongClick();
        } else if (step.contains("#")) {
            row(view(activity, step.substring(0, step.indexOf('#'))), Integer.parseInt(step.substring(step.indexOf('#') + 1)));
        } else {
            tap(view(activity, step));
        }
        endAnimations(activity.getWindow().getDecorView());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger drags the list up from its bottom edge across the screen, past the list's end (to load more). */
    private static void pull(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() - 1;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 210, MotionEvent.ACTION_UP, x, y - 1200, 0));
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

    /** Taps row N of a list, grid or recycler view, or the N-th clickable child of a plain layout of rows; turns a wheel to row N. */
    private static void row(View list, int n) {
        if (list instanceof AdapterView) {
            AdapterView<?> adapterView = (AdapterView<?>) list;
            View child = adapterView.getChildAt(n - adapterView.getFirstVisiblePosition());
            // A row that handles its own clicks takes the tap before the list does.
            if (child != null && child.hasOnClickListeners()) {
                child.performClick();
                return;
            }
            if (child != null && adapterView.getOnItemClickListener() == null) {
                // rows that take their own clicks: the part that does (a row's check box), else a tap on the row (a key pad's keys)
                View part = clickablePart(child);
                if (part != null) part.performClick();
                else touch(adapterView, (child.getLeft() + child.getRight()) / 2f, (child.getTop() + child.getBottom()) / 2f);
                return;
            }
            adapterView.performItemClick(child != null ? child : adapterView.getAdapter().getView(n, null, adapterView), n, adapterView.getItemIdAtPosition(n));
        } else if (list instanceof RecyclerView) {
            RecyclerView recycler = (RecyclerView) list;
            recycler.scrollToPosition(n);
            recycler.measure(View.MeasureSpec.makeMeasureSpec(recycler.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(recycler.getHeight(), View.MeasureSpec.EXACTLY));
            recycler.layout(recycler.getLeft(), recycler.getTop(), recycler.getRight(), recycler.getBottom());
            View item = recycler.findViewHolderForAdapterPosition(n).itemView;
            if (item.isClickable()) item.performClick();
            else touch(recycler, (item.getLeft() + item.getRight()) / 2f, (item.getTop() + item.getBottom()) / 2f);
        } else if (!(list instanceof ViewGroup)) {
            // a wheel: drag it slowly up N rows (the wheel stand-in's rows are 40dp) and let it settle there
            float x = list.getWidth() / 2f, y = list.getHeight() / 2f, dy = n * 40 * list.getResources().getDisplayMetrics().density;
            long t = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y - dy, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y - dy, 0));
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            list.computeScroll();
        } else {
            for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
                View child = ((ViewGroup) list).getChildAt(i);
                if (child.isClickable() && n-- == 0) {
                    child.performClick();
                    return;
                }
            }
            throw new IllegalArgumentException("no row " + n);
        }
    }

    private static View clickablePart(View view) {
        if (view.hasOnClickListeners()) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View part = clickablePart(((ViewGroup) view).getChildAt(i));
            if (part != null) return part;
        }
        return null;
    }

    /** menu:TEXT picks the item with that text in the popup or dialog on top, else in the options menu. */
    private static void menu(Activity activity, String text) {
        List<View> windows = windows(activity);
        for (int i = windows.size() - 1; i > 0; i--) {
            View item = text(windows.get(i), text);
            for (View v = item; v != null && v.getParent() instanceof View; v = (View) v.getParent()) {
                View parent = (View) v.getParent();
                if (parent instanceof AdapterView || parent instanceof RecyclerView) {
                    row(parent, parent instanceof RecyclerView ? ((RecyclerView) parent).getChildAdapterPosition(v)
                            : ((AdapterView<?>) parent).getPositionForView(v));
                    return;
                } else if (v.isClickable()) {
                    v.performClick();
                    return;
                }
            }
        }
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (text.equals(String.valueOf(item.getTitle()))) {
                activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                return;
            }
        }
        throw new IllegalArgumentException("no menu item " + text);
    }

    private static void tap(View view) {
        if (view.isClickable()) view.performClick();
        else touch(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The activity's window and, above it in order, its shown dialogs and popups (also those built on its base context). */
    private static List<View> windows(Activity activity) {
        List<View> windows = new ArrayList<>();
        windows.add(activity.getWindow().getDecorView());
        List<View> views = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (View view : views) {
            Context context = view.getContext();
            while (context instanceof ContextWrapper && !(context instanceof Activity)) context = ((ContextWrapper) context).getBaseContext();
            if (view != windows.get(0) && (context == activity || context == activity.getBaseContext()) && view.getVisibility() == View.VISIBLE) windows.add(view);
        }
        return windows;
    }

    /**
     * The view with that id name in the top-most window of the activity that holds one (a shown one first: hidden
     * tabs hold the same ids), or null.
     */
    private static View find(Activity activity, String id) {
        int resId = activity.getResources().getIdentifier(id, "id", activity.getPackageName());
        List<View> windows = windows(activity);
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = shown(windows.get(i), resId);
            if (view == null) view = windows.get(i).findViewById(resId);
            if (view != null) return view;
        }
        return null;
    }

    /** Shown and on the screen (a pager's other pages are shown, but beside it). */
    private static boolean onScreen(View view) {
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    private static View shown(View view, int resId) {
        if (view.getId() == resId && onScreen(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), resId);
            if (found != null) return found;
        }
        return null;
    }

    private static View view(Activity activity, String id) {
        View view = find(activity, id);
        if (view == null) throw new IllegalArgumentException("no view " + id + " on " + activity.getClass().getSimpleName());
        return view;
    }

    /** The first view of that type under view, a shown one first (hidden tabs hold theirs too). */
    private static <T> T find(View view, Class<T> type) {
        T shown = find(view, type, true);
        return shown != null ? shown : find(view, type, false);
    }

    private static <T> T find(View view, Class<T> type, boolean shown) {
        if (type.isInstance(view) && (!shown || onScreen(view))) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, shown);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The shown TextView with exactly that text, or null. */
    private static TextView text(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = text(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The texts a dialog shows (title, message, list), buttons and fields left out. */
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView && !(view instanceof Button) && !(view instanceof EditText) && view.isShown()
                && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
    }

    private static void webViews(View view, List<WebView> out) {
        if (view instanceof WebView) out.add((WebView) view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) webViews(((ViewGroup) view).getChildAt(i), out);
    }

    /** Prints the notifications posted, the toasts and dialogs shown and the pages loaded since the last screen. */
    private void report(List<View> windows) {
        Sensors.notifications();
        List<Toast> shown = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            String text = ReflectionHelpers.getField(Shadows.shadowOf(shown.get(toasts)), "text");
            List<String> texts = new ArrayList<>();
            if (text == null && shown.get(toasts).getView() != null) texts(shown.get(toasts).getView(), texts);
            System.out.println("toast: " + (text != null ? text : String.join(" ", texts)));
        }
        for (; dialogs < ShadowDialog.getShownDialogs().size(); dialogs++) {
            List<String> texts = new ArrayList<>();
            texts(ShadowDialog.getShownDialogs().get(dialogs).getWindow().getDecorView(), texts);
            if (!texts.isEmpty()) System.out.println("dialog: " + String.join(" | ", texts));
        }
        List<WebView> webViews = new ArrayList<>();
        for (View window : windows) webViews(window, webViews);
        for (WebView webView : webViews) {
            String url = Shadows.shadowOf(webView).getLastLoadedUrl();
            if (url != null && !url.equals(pages.put(webView, url))) System.out.println("page: " + url);
        }
    }

    private void save(Activity activity) throws Exception {
        // Answers of the server stand-in come on other threads: give them a second to reach the screen.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        List<View> windows = windows(activity);
        report(windows);
        View decor = windows.get(0);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (View window : windows.subList(1, windows.size())) {
            // Placed as the window manager places it: by its gravity and offsets.
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            Rect frame = new Rect();
            Gravity.apply(Gravity.getAbsoluteGravity(params.gravity, View.LAYOUT_DIRECTION_LTR), window.getWidth(), window.getHeight(),
                    new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), params.x, params.y, frame);
            canvas.save();
            canvas.translate(frame.left, frame.top);
            window.draw(canvas);
            canvas.restore();
        }
        File file = new File(dir, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
