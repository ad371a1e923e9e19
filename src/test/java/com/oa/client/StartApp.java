/*
 * Builds an intent from system properties for start, and provides show, which the other tests use
 * to launch MainActivity and read what its screen shows.
 */
package com.oa.client;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start example, not run by the plain test command: Robolectric, as the host, starts the
 * launcher activity with the extras from the system properties app_id, or json_file (its text as
 * the builder's JSON), or neither, waits for the loader and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // Both properties may be set, and then the loader gets both extras; with neither, the
        // intent has no extras.
        if (System.getProperty("app_id") != null)
            intent.putExtra("com.octopusapps.app_id_from_rtm_app", System.getProperty("app_id"));
        if (System.getProperty("json_file") != null)
            intent.putExtra("com.octopusapps.jotasondata",
                    new String(Files.readAllBytes(Paths.get(System.getProperty("json_file"))), UTF_8));
        System.out.println(show(intent));
    }

    /**
     * Starts the launcher activity and gives the text on its screen once the loader has ended.
     */
    static String show(Intent intent) throws InterruptedException {
        // setup takes the activity through create, start and resume, which starts the loader; the
        // first child of the content view is MainActivity's TextView.
        final ViewGroup content = Robolectric.buildActivity(MainActivity.class, intent).setup().get()
                .findViewById(android.R.id.content);
        final TextView screen = (TextView) content.getChildAt(0);
        final long end = System.currentTimeMillis() + 20000;
        // The TextView stays empty until onLoadFinished; idling the main looper delivers the
        // loader's result, and after 20 seconds whatever is shown, even empty text, is returned.
        while (screen.getText().length() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return screen.getText().toString();
    }
}
