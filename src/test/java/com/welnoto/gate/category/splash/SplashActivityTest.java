/*
 * Robolectric tests of how SplashActivity starts up and handles the lock dialog. settings() writes
 * an ISUS settings file that points at a local PlatformServer seeded from run/seed.json. start()
 * builds the activity and answers the InitActivity it launches with the result of a real
 * InitActivity. next() then idles the main looper until a screen or a toast appears. Lock tests
 * store CONFIG_FIRST_CODE 1 before start() and put a card on the HDOS reader or in a file given as
 * serialport.path. down() stops the server and clears the properties and the card, so no test
 * leaks state into the next.
 */
package com.welnoto.gate.category.splash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.hdos.usbdevice.HdosUsbDeviceLib;
import com.welnoto.gate.R;
import com.welnoto.gate.platform.PlatformServer;
import com.welnoto.gate.util.HostHelper;
import com.welnoto.gate.util.SharedPreferencesHelper;

import net.ischool.isus.activity.InitActivity;
import net.ischool.isus.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Built with port 0; settings() reads getPort() after start() when it writes the server
     * address, so the file names the port actually in use.
     */
    private PlatformServer server;
    /**
     * Kept so a test can drive the lifecycle (pause, resume, stop, destroy) of the activity that
     * start() built.
     */
    private ActivityController<SplashActivity> splash;

    @After
    public void down() {
        // Null when a test never called settings().
        if (server != null) server.stop();
        System.clearProperty("isus.settings");
        System.clearProperty("serialport.path");
        // Clears any card a test left on the reader, so the next test's polling finds none.
        HdosUsbDeviceLib.presentCard(null);
    }

    /** ISUS settings naming a platform server stand-in */
    private void settings(int reader, int lock) throws Exception {
        server = new PlatformServer("run/seed.json", 0);
        server.start();
        System.setProperty("isus.settings", Files.write(Files.createTempFile("isus", ".json"), ("{\"server\":\"127.0.0.1:" + server.getPort() + "\",\"displayModel\":\"1\","
                + "\"cReaderType\":" + reader + ",\"lockScreen\":" + lock + "}").getBytes()).toString());
    }

    /** a first start runs InitActivity and gets its result */
    private SplashActivity start() {
        splash = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity a = splash.get();
        // Advances the main looper by 1.5 s, so work SplashActivity posts with a delay has run
        // before the started intent is checked.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        Intent init = shadowOf(a).peekNextStartedActivity();
        // Only an InitActivity intent is consumed and answered; any other intent stays queued for
        // next().
        if (init != null && init.getComponent().getClassName().equals(InitActivity.class.getName())) {
            shadowOf(a).getNextStartedActivity();
            // The result code comes from an InitActivity run under the same settings, so the
            // splash sees whatever that init produced.
            shadowOf(a).receiveResult(init, shadowOf(Robolectric.setupActivity(InitActivity.class)).getResultCode(), null);
        }
        return a;
    }

    /** the lock dialog, as after Home's lock button */
    private SplashActivity locked(int reader, int lock) throws Exception {
        settings(reader, lock);
        SharedPreferencesHelper.getInstance().put(SplashActivity.CONFIG_FIRST_CODE, 1);
        SplashActivity a = start();
        // Drops start-up toasts, so next() waits for one caused by the test itself.
        ShadowToast.reset();
        return a;
    }

    /** the next screen, once the answer (or a toast) is in */
    private static String next(SplashActivity a) throws InterruptedException {
        // Polls up to 100 times with 50 ms sleeps (about 5 s), idling the main looper each round,
        // so work on other threads can post back; it stops at the first toast or started activity.
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() == 0 && shadowOf(a).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent i = shadowOf(a).getNextStartedActivity();
        // Drops the first 15 characters of the short class name and appends the assist extra:
        // HomeActivity without assist reads "HomeActivitynull", and with assist 3 it reads
        // "HomeActivity3".
        return i == null ? null : i.getComponent().getShortClassName().substring(15) + i.getStringExtra("assist");
    }

    @Test
    public void firstStartWithoutSettingsCloses() {
        // The test never creates none.json, so reading the settings fails.
        System.setProperty("isus.settings", "none.json");
        assertTrue(start().isFinishing());
        assertEquals("设备初始化失败，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstStartAppliesSettingsAndEachDisplayModelRoutes() throws Exception {
        settings(-1, 0);
        // The expected screen for each display model 1 to 4 is at index m - 1; only model 3
        // carries an assist value.
        String[] screens = {"HomeActivitynull", "PadHomeLegacyActivitynull", "HomeActivity3", "PadHomeActivitynull"};
        for (int m = 1; m <= 4; m++) {
            // Set after settings(), so each start() routes by this model while the same server
            // serves all four starts.
            PreferenceManager.Companion.getInstance().setDisplayModel("" + m);
            assertEquals(screens[m - 1], next(start()));
        }
        assertTrue(PreferenceManager.Companion.getInstance().getInitialized());
    }

    @Test
    public void guardCardOnHdosReaderUnlocks() throws Exception {
        HdosUsbDeviceLib.presentCard("4E61BC00".getBytes()); // the guard's D5D600BC614E, as the reader gives it
        assertEquals("HomeActivitynull", next(locked(2, 2)));
    }

    @Test
    public void hdosLockDialogStaysOneOnWakeAndStopsPollingWhenClosed() throws Exception {
        SplashActivity a = locked(2, 2); // no card on the reader: it polls
        android.app.Dialog shown = a.dialog;
        splash.pause().resume(); // screen wake
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        // assertSame requires the wake to keep the open dialog rather than show a second one.
        assertSame(shown, a.dialog);
        splash.pause().stop().destroy();
        // Once the activity is destroyed a card is presented; if polling still ran, anticollision
        // would take the card and Request would then return 1.
        HdosUsbDeviceLib.presentCard("4E61BC00".getBytes());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(0, new HdosUsbDeviceLib(a).PICC_Reader_Request()); // the card is still there: nothing polls
    }

    @Test
    public void guardCardOnSerialReaderUnlocks() throws Exception {
        settings(4, 2);
        Robolectric.setupActivity(InitActivity.class); // the settings are in place when the reader opens
        HostHelper.setDomain(null); // no earlier test's server: the reader answers before saveDeviceInfo
        java.io.File port = java.io.File.createTempFile("ttyS", null);
        Files.write(port.toPath(), "00BC614E\n".getBytes()); // the guard's D5D600BC614E, as the serial reader gives it
        System.setProperty("serialport.path", port.getPath());
        SharedPreferencesHelper.getInstance().put(SplashActivity.CONFIG_FIRST_CODE, 1);
        SplashActivity a = start();
        // Waits only for a started activity: the card's toast can come first, and next() would
        // stop on it.
        for (int i = 0; i < 100 && shadowOf(a).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The latest toast shows the card number in the guard's form.
        assertEquals("D5D600BC614E", ShadowToast.getTextOfLatestToast());
        assertEquals("HomeActivitynull", next(a));
    }

    @Test
    public void typedCardMustBeAGuards() throws Exception {
        SplashActivity a = locked(-1, 1);
        // Login with an empty field is refused with a toast.
        a.dialog.findViewById(R.id.login).performClick();
        assertEquals("卡号不能为空", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        ((EditText) a.dialog.findViewById(R.id.et_card)).setText("D5D612345678"); // a student's card
        a.dialog.findViewById(R.id.login).performClick();
        // next() returns on the refusal toast with no screen started, so it gives null.
        assertNull(next(a));
        assertEquals("请安保人员刷自己的卡片登录！", ShadowToast.getTextOfLatestToast());
        // The dialog stays open for another try.
        assertTrue(a.dialog.isShowing());
    }
}
