/*
 * Starts the local horoscope server, sets up MainActivity, replays the taps named in the tap
 * system property, and draws the window into a PNG. Every entry in the list is followed by an idle
 * of the main looper, so posted page callbacks finish before the next tap and before the window is
 * drawn.
 */
package com.garbenix.android.proastro;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;

import stubs.HoroscopeServer;

/**
 * The app's start: MainActivity launched in its host, Robolectric, beside the horoscope site's
 * stand-in; taps the left menu's rows given as -Dtap=0,4 (0 is ARIES), then saves the screen to
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        HoroscopeServer.start(Paths.get("stubs/pages"));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ListView signs = activity.findViewById(R.id.activity_menu_left).findViewById(android.R.id.list);
        // With no property, split yields one empty entry, so nothing is tapped but the looper
        // still idles once.
        for (String row : System.getProperty("tap", "").split(",")) {
            if (!row.isEmpty()) {
                // trim allows spaces after commas; a non-number throws NumberFormatException.
                int position = Integer.parseInt(row.trim());
                signs.performItemClick(signs.getAdapter().getView(position, null, signs), position, position);
            }
            shadowOf(getMainLooper()).idle();
        }
        View screen = activity.getWindow().getDecorView();
        // The size comes from the laid-out decor view, and NATIVE graphics mode makes draw produce
        // real pixels.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, so the target folder must exist there.
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
