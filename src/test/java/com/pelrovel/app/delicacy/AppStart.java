package com.pelrovel.app.delicacy;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts the backend replacement, launches the app's launcher
 * activity as Android would (with the extras given as -Dstart.extras=key=value;key=value, where
 * a value written "(double)25.0478" is a double extra, any other a String), and
 * prints each screen it reaches: the activity, its title and the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Backed.startBackend();
        Device.prepare(Device.LATITUDE, Device.LONGITUDE);
        Intent intent = Device.launcherIntent();
        String extras = System.getProperty("start.extras", "");
        for (String pair : extras.split(";")) {
            if (pair.contains("=")) {
                String key = pair.substring(0, pair.indexOf('='));
                String value = pair.substring(pair.indexOf('=') + 1);
                if (value.startsWith("(double)")) {
                    intent.putExtra(key, Double.parseDouble(value.substring("(double)".length())));
                } else {
                    intent.putExtra(key, value);
                }
            }
        }
        Activity activity = Device.launch(intent);
        while (activity != null) {
            System.out.println("== " + activity.getClass().getName());
            for (String text : Device.screen(activity)) {
                System.out.println("   " + text);
            }
            activity = Device.nextWithin(3000);
        }
    }
}
