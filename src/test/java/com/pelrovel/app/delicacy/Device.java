package com.pelrovel.app.delicacy;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrovel.app.delicacy.landing.MainTabActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The host's part in a run: the permissions the user grants, the location fix, and the screens
 * that the app starts, launched the way Android launches them.
 */
public class Device {

    public static final double LATITUDE = 25.0340;
    public static final double LONGITUDE = 121.5645;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's static fields as a new process has them (see freshProcess). */
    private static Map<Field, Object> processStart;

    /**
     * Makes the app's classes look like a new process: Robolectric gives each test a new
     * application with its own files, but keeps the classes, and the app's singletons would keep
     * the last test's context and caches. The first call records every static field of the
     * app's classes as class initialisation leaves it; later calls put those values back.
     */
    public static void freshProcess() throws Exception {
        if (processStart != null) {
            for (Map.Entry<Field, Object> field : processStart.entrySet()) {
                field.getKey().set(null, field.getValue());
            }
            return;
        }
        processStart = new HashMap<Field, Object>();
        Path classes = Paths.get("target/classes");
        List<Path> files = Files.walk(classes.resolve("com/pelrovel/app/delicacy")).collect(Collectors.toList());
        for (Path file : files) {
            String name = classes.relativize(file).toString();
            if (!name.endsWith(".class") || name.matches(".*/R(\\$.*)?\\.class")) {
                continue;
            }
            Class<?> type = Class.forName(name.replace('/', '.').replace(".class", ""), true, Device.class.getClassLoader());
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
                    field.setAccessible(true);
                    processStart.put(field, field.get(null));
                }
            }
        }
    }

    /** A new process whose user grants the runtime permissions and whose location has a fix. */
    public static void prepare(double latitude, double longitude) throws Exception {
        freshProcess();
        HostGeocoder.adminArea = null;
        Robolectric.setupContentProvider(HostMediaStore.class, MediaStore.AUTHORITY);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.CALL_PHONE, Manifest.permission.GET_ACCOUNTS);
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location fix = new Location(provider);
            fix.setLatitude(latitude);
            fix.setLongitude(longitude);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).setProviderEnabled(provider, true);
            shadowOf(manager).setLastKnownLocation(provider, fix);
        }
    }

    /** The intent Android's launcher sends. */
    public static Intent launcherIntent() {
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    /** The launcher's launch, past the splash: the main tabs. */
    public static MainTabActivity mainTabs() throws Exception {
        launch(launcherIntent());
        return (MainTabActivity) next();
    }

    /** Waits for the next activity the app starts, and launches it as Android would. */
    public static Activity next() throws Exception {
        Backed.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return launch(shadowOf(app()).getNextStartedActivity());
    }

    /** The next activity the app starts within the given time, launched; null when none. */
    public static Activity nextWithin(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (shadowOf(app()).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return shadowOf(app()).peekNextStartedActivity() == null ? null : next();
    }

    /** Launches an activity as Android would, and lets its background answers arrive. */
    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** The activity as Android makes it again after the screen turns: its state saved, a new one built from it. */
    public static Activity recreate(Activity activity) throws Exception {
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(activity, state);
        Activity again = Robolectric.buildActivity(activity.getClass(), activity.getIntent()).setup(state).get();
        settle();
        return again;
    }

    /** Runs the main looper for a while, so that answers from other threads arrive. */
    public static void settle() throws Exception {
        long end = System.currentTimeMillis() + 700;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The action-bar title and the texts a user sees, in the order of the views. */
    public static List<String> screen(Activity activity) {
        List<String> texts = new ArrayList<String>();
        CharSequence title = activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null
                ? ((AppCompatActivity) activity).getSupportActionBar().getTitle() : activity.getTitle();
        texts.add("[" + title + "]");
        collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts.add("(dialog)");
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    /** The user taps the first shown view with this text (in view order); false when none. */
    public static boolean click(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (click(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The first view with this text, in view order; null when none. */
    public static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
