package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of the phone around the app (for StartApp and the tests): its sensors, its clock and alarms, and the
 * services the app starts. -Dstub.stepcounter=N1,N2,... gives the phone a step counter (TYPE_STEP_COUNTER) that reports
 * those totals in turn, 3 s apart; -Dstub.accel=FILE are accelerometer samples (t in ms,x,y,z a line) fed in real time;
 * -Dstart.service=CLASS starts that service as `am startservice` would. The test class runs with
 * {@code @LazyApplication(ON)} so that phone() comes before the app is created.
 */
public final class Sensors {

    private static final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    private static final Set<String> notified = new HashSet<>();
    private static Sensor stepCounter, accelerometer;

    /** Before the app starts: a step counter when the run gives one (or when asked), and an accelerometer. */
    public static void phone(boolean hasStepCounter) {
        PhoneZone.passed = 0;
        running.clear();
        if (!(TimeZone.getDefault() instanceof PhoneZone)) TimeZone.setDefault(new PhoneZone(TimeZone.getDefault()));
        Map<String, Boolean> features = ReflectionHelpers.getStaticField(ShadowPackageManager.class, "systemFeatureList");
        features.put(PackageManager.FEATURE_SENSOR_STEP_COUNTER, hasStepCounter || System.getProperty("stub.stepcounter") != null);
        RuntimeEnvironment.getApplication();   // the app starts here (SportApplication.onCreate)
        stepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors()).addSensor(stepCounter);
        shadowOf(sensors()).addSensor(accelerometer);
        services();
    }

    private static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Android creates the app's services that the app starts or binds, and destroys those it stops; Robolectric only
     * records the calls. (A library's services, such as AMap's location service, are not run.)
     */
    public static void services() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().startsWith(app.getPackageName())) service(intent).startCommand(0, 0);
        }
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> service = running.remove(intent.getComponent().getClassName());
            if (service != null) service.destroy();
        }
    }

    /** The one running service of the intent's class, created on first use, its binder handed to those who bind it. */
    public static ServiceController<? extends Service> service(Intent intent) {
        String name = intent.getComponent().getClassName();
        if (!running.containsKey(name)) {
            try {
                running.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException("no service " + name, e);
            }
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                    intent.getComponent(), running.get(name).get().onBind(intent));
        }
        return running.get(name);
    }

    /** The run's input (after the sign-in): -Dstart.service, the -Dstub.stepcounter totals, then the -Dstub.accel samples. */
    public static void feed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String service = System.getProperty("start.service", "");
        if (!service.isEmpty()) app.startService(new Intent().setClassName(app, service));
        services();
        for (String total : System.getProperty("stub.stepcounter", "").split(",")) {
            if (!total.trim().isEmpty()) steps(Integer.parseInt(total.trim()));
        }
        if (System.getProperty("stub.accel") != null) accel(Files.readAllLines(Paths.get(System.getProperty("stub.accel"))));
    }

    /** The step counter reports its total since boot; 3 s pass, as between two reports. */
    public static void steps(int total) {
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(stepCounter, new float[] {total}).build(), stepCounter);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Accelerometer samples "t,x,y,z" (t in ms from the first), each at its time. */
    public static void accel(List<String> samples) throws InterruptedException {
        long start = System.currentTimeMillis();
        for (int i = 0; i < samples.size(); i++) {
            String[] v = samples.get(i).trim().split("\\s*,\\s*");
            if (v.length < 4) continue;
            long t = Long.parseLong(v[0]), next = i + 1 < samples.size() ? Long.parseLong(samples.get(i + 1).split(",")[0].trim()) : t;
            long wait = start + t - System.currentTimeMillis();
            if (wait > 0) Thread.sleep(wait);
            // A busy host is late: a sample whose next one is already due is skipped, as a sensor's would be missed.
            else if (next > t && start + next <= System.currentTimeMillis()) continue;
            float[] xyz = {Float.parseFloat(v[1]), Float.parseFloat(v[2]), Float.parseFloat(v[3])};
            shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, xyz).build(), accelerometer);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Prints the notifications the app posted or changed since the last call (the phone's status bar). */
    public static void notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            String text = n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
            if (notified.add(text)) System.out.println("notification: " + text);
        }
    }

    /** Time passes to the next alarm the app set (its local time, see pass), and the alarm fires. */
    public static void alarm() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        if (next == null) throw new IllegalStateException("alarm: none set");
        pass(next.getTriggerAtMs() - System.currentTimeMillis());
        System.out.println("alarm: " + shadowOf(next.operation).getSavedIntent().getAction());
        alarms.fireAlarm(next);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Time passes. The JVM's clock can't be set, so the phone's local time moves on instead (PhoneZone, the default
     * time zone from phone() on). The minute ticks before and after let the app see the change, as its ticks on the
     * way would.
     */
    public static void pass(long millis) {
        if (millis <= 0) return;
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        PhoneZone.passed += millis;
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The host's time zone with the time that passed added: every calendar and date format of the app reads it. */
    private static final class PhoneZone extends TimeZone {
        static long passed;
        private final TimeZone host;

        PhoneZone(TimeZone host) {
            this.host = host;
            setID(host.getID());   // the same zone to code that reads only its name (ICU)
        }

        @Override public int getOffset(int era, int year, int month, int day, int dayOfWeek, int millis) {
            return (int) (host.getOffset(era, year, month, day, dayOfWeek, millis) + passed);
        }
        @Override public int getOffset(long date) { return (int) (host.getOffset(date) + passed); }
        @Override public int getRawOffset() { return (int) (host.getRawOffset() + passed); }
        @Override public void setRawOffset(int offset) { throw new UnsupportedOperationException(); }
        @Override public boolean useDaylightTime() { return host.useDaylightTime(); }
        @Override public boolean inDaylightTime(Date date) { return host.inDaylightTime(date); }
    }
}
