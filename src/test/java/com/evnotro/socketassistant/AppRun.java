package com.evnotro.socketassistant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnotro.socketassistant.standin.DeviceStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives the app as a phone would under Robolectric: starts the launcher activity named in the
 * manifest, lets the main looper run while the socket threads work, and follows started activities.
 */
final class AppRun {
    private static final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    private static final List<DeviceStandIn> devices = new ArrayList<>();

    private AppRun() {
    }

    /** Opens the main screen directly, as after the splash of a later start. */
    static ActivityController<MainActivity> main() {
        return start(MainActivity.class, new Intent());
    }

    private static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> run = Robolectric.buildActivity(type, intent);
        started.add(run);
        return run.setup();
    }

    /** Closes every device stand-in and destroys every started activity, which frees port 8080. */
    static void close() throws java.io.IOException {
        for (DeviceStandIn device : devices) {
            device.close();
        }
        for (ActivityController<? extends Activity> run : started) {
            if (!run.get().isDestroyed()) {
                run.destroy();
            }
        }
        devices.clear();
        started.clear();
    }

    /** Starts the activity that the manifest names as launcher. */
    static Activity launch() throws ClassNotFoundException {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        Class<? extends Activity> type = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        return start(type, main).get();
    }

    /** Starts the activity that the given one last asked for, as the system would. */
    static Activity follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return start(type, next).get();
    }

    /** Lets time pass on the main looper in small steps, giving the I/O threads real time too. */
    static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Runs until the condition holds or ten seconds of app time have passed. */
    static boolean until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            run(50);
        }
        return condition.getAsBoolean();
    }

    /** Connects a device stand-in of the given model to the app's server once it listens. */
    static DeviceStandIn device(int model) throws Exception {
        DeviceStandIn device = new DeviceStandIn(model);
        devices.add(device);
        for (int i = 0; ; i++) {
            try {
                device.connect("127.0.0.1", 8080);
                run(300);
                return device;
            } catch (java.net.ConnectException e) {
                if (i == 50) {
                    throw e;
                }
                run(100);
            }
        }
    }

    /** Taps the connect item and waits until the first status frame changes the voltage shown. */
    static void connect(Activity main) throws InterruptedException {
        TextView voltage = main.findViewById(R.id.textViewUdata);
        String before = voltage.getText().toString();
        ((android.support.v7.widget.Toolbar) main.findViewById(R.id.Toolbar)).getMenu()
                .performIdentifierAction(R.id.action_connect_adress, 0);
        if (!until(() -> !voltage.getText().toString().equals(before))) {
            throw new AssertionError("no status frame");
        }
    }

    /** The text of every visible TextView under the view, one "id: text" per line. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = view.getId() == View.NO_ID ? "-" : view.getResources().getResourceEntryName(view.getId());
            out.append(id).append(": ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
