/*
 * Runs the app's normal launch path under Robolectric and draws the resulting screen to a PNG.
 * NATIVE graphics mode is used so that drawing produces real pixels. PinTest reuses launch() to
 * open activities from recorded intents. Each launched screen, and the next one it requests, is
 * printed.
 */
package com.telrebex.notification.protect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start (README): does the host's part. It launches the manifest's launcher activity, lets
 * Splash's 2.5 s pass, launches the screen that Splash starts and saves a PNG of it to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // The launch intent is resolved from the manifest's MAIN/LAUNCHER entry.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = launch(launch);
        // 2500 ms is the Splash delay that MainScreenTest pins down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        Activity main = launch(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        // peek leaves the intent queued; on a first start it is SetLock.
        Intent next = shadowOf(main).peekNextStartedActivity();
        if (next != null) {
            System.out.println(main.getLocalClassName() + " starts " + next.getComponent().getShortClassName());
        }

        View screen = main.getWindow().getDecorView();
        // createBitmap throws if the decor view has zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if target/
        // does not exist.
        File file = new File("target/" + main.getLocalClassName() + ".png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: " + file);
    }

    /** Launches the activity that the intent names, as the host does. */
    static Activity launch(Intent intent) throws ClassNotFoundException {
        System.out.println("Launching " + intent.getComponent().getShortClassName());
        // Passing the intent gives the activity its extras. asSubclass throws if the named class
        // is not an Activity, and setup runs the activity up to resume.
        return Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }
}
