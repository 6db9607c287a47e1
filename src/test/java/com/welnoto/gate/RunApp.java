/*
 * Starts the app in Robolectric next to a local PlatformServer and follows it screen by screen,
 * then reports what is left on display. The settings file supplies the server's port and is passed
 * to the app through a system property; every requested permission is granted and the launcher
 * activity is started. A loop idles the main looper, starts each activity the top one asks for and
 * returns results to its caller, until nothing changes for a while. Finally it prints the shown
 * texts of the top screen and its open dialogs and saves a PNG of the top screen.
 */
package com.welnoto.gate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnoto.gate.platform.PlatformServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

/** Runs the app (README "Run"); not a test, so surefire's default includes leave it out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class RunApp {

    @Test
    public void run() throws Exception {
        // run.settings may name another settings file; a relative path is resolved against the
        // working directory.
        String settings = Paths.get(System.getProperty("run.settings", "run/settings-1.json")).toAbsolutePath().toString();
        System.setProperty("isus.settings", settings);
        String host = new JSONObject(new String(Files.readAllBytes(Paths.get(settings)))).getString("server");
        // The port is everything after the first colon of "server": "host:8080" gives 8080.
        PlatformServer server = new PlatformServer("run/seed.json", Integer.parseInt(host.substring(host.indexOf(':') + 1)));
        server.start();
        try {
            ShadowDisplayManager.addDisplay("w960dp-h540dp"); // the second screen (display model 3)
            Application app = RuntimeEnvironment.getApplication();
            PackageManager pm = app.getPackageManager();
            // the person at the console allows what the app asks for
            shadowOf(app).grantPermissions(pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
            Activity top = start(pm.getLaunchIntentForPackage(app.getPackageName()));
            Activity caller = null;
            // Each round sleeps 100 ms of real time for background threads and runs 100 ms of
            // main-looper time; a new screen or a returned result sets the count back to zero.
            for (int quiet = 0; quiet < 50; quiet++) { // until 5 s pass with no new screen
                Thread.sleep(100);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Intent next = shadowOf(top).getNextStartedActivity();
                // Only intents that name a component are followed; others are never started.
                if (next != null && next.getComponent() != null) {
                    caller = top;
                    top = start(next);
                    quiet = 0;
                } else if (top.isFinishing() && caller != null && !caller.isFinishing()) { // its result goes back
                    // The finished screen's result code and data go to the screen that started it,
                    // which becomes the top again.
                    shadowOf(caller).receiveResult(top.getIntent(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
                    top = caller;
                    quiet = 0;
                }
            }
            System.out.println("screen: " + top.getClass().getName());
            View root = top.getWindow().getDecorView();
            texts(root);
            for (Dialog dialog : ShadowDialog.getShownDialogs()) { // e.g. the lock dialog or the second screen
                if (dialog.isShowing()) {
                    System.out.println("dialog: " + dialog.getClass().getName());
                    texts(dialog.getWindow().getDecorView());
                }
            }
            // Only the top window is drawn; dialogs appear in the text output alone.
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            String out = System.getProperty("run.out", "target/run-screen.png");
            // The output folder is created if it is missing.
            new File(out).getAbsoluteFile().getParentFile().mkdirs();
            try (FileOutputStream o = new FileOutputStream(out)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, o);
            }
            System.out.println("picture: " + out);
        } finally {
            // The server is stopped even when the run throws.
            server.stop();
        }
    }

    /**
     * setup takes the activity through create, start and resume with the given intent as its own.
     */
    private static Activity start(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /**
     * Walks the tree depth first and prints each shown TextView with text, indented by two spaces.
     */
    private static void texts(View v) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i));
        }
    }
}
