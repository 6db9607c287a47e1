/*
 * Exercises the three PIN screens against the SharedPreferences file and key the PIN is stored
 * under: entry with lockouts, first-time reset, and revise. Each test seeds the PIN with commit,
 * sets PinView values directly, reads the stored PIN back through click, and reads navigation from
 * the next started activity.
 */
package com.welnoto.gate.category.pin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

import com.welnoto.gate.R;
import com.welnoto.gate.category.home.HomeActivity;
import com.welnoto.gate.category.pin.input.InputPinActivity;
import com.welnoto.gate.category.pin.reset.ResetPinActivity;
import com.welnoto.gate.category.pin.revise.RevisePinActivity;
import com.welnoto.gate.view.PinView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PinTest {
    /**
     * File name and key must match those the activities use, or the tests read a different store.
     */
    private static final String KEY = "com.welnoto.gate.config.GlobalConfig.PIN_KEY";
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("com.welnoto.gate.config.GlobalConfig.PREFERENCES_KEY", 0);

    private static void pin(Activity a, int id, String value) {
        ((PinView) a.findViewById(id)).setValue(value);
    }

    /** btn_reset, then the stored PIN */
    private String click(Activity a) {
        // Idling the main looper lets any posted save run before the PIN is read.
        a.findViewById(R.id.btn_reset).performClick();
        ShadowLooper.idleMainLooper();
        return prefs.getString(KEY, null);
    }

    private static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void inputWrongPinLocksFiveSecondsThenSixtyFromTheFifth() {
        // Five wrong entries: after each of the first four the view unlocks after five seconds,
        // after the fifth it stays locked, and after 55 more seconds (60 in all) the right PIN
        // opens the home screen.
        prefs.edit().putString(KEY, "123456").commit();
        InputPinActivity a = Robolectric.setupActivity(InputPinActivity.class);
        PinView v = a.findViewById(R.id.pinView);
        for (int i = 1; i <= 5; i++) {
            v.setValue("000000");
            assertEquals(View.VISIBLE, a.findViewById(R.id.tv_time_cut).getVisibility());
            assertFalse(v.isEnabled());
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            assertEquals(i < 5, v.isEnabled());
        }
        ShadowLooper.idleMainLooper(55, TimeUnit.SECONDS);
        v.setValue("123456");
        assertEquals(HomeActivity.class.getName(), next(a));
    }

    @Test
    public void resetStoresTwoEqualEntries() {
        ResetPinActivity a = Robolectric.setupActivity(ResetPinActivity.class);
        assertEquals(null, click(a)); // nothing entered: no PIN, no home screen
        assertNull(shadowOf(a).getNextStartedActivity());
        pin(a, R.id.pinView, "123456");
        pin(a, R.id.pinView_new, "654321");
        // Two different entries store nothing and toast the mismatch.
        assertEquals(null, click(a));
        assertEquals("两次输入的PIN码不一致！", ShadowToast.getTextOfLatestToast());
        pin(a, R.id.pinView, "123456");
        pin(a, R.id.pinView_new, "123456");
        assertEquals("123456", click(a));
        assertEquals(HomeActivity.class.getName(), next(a));
    }

    @Test
    public void reviseChecksOldPinAndStoresNew() {
        prefs.edit().putString(KEY, "123456").commit();
        RevisePinActivity a = Robolectric.setupActivity(RevisePinActivity.class);
        pin(a, R.id.pinView, "111111");
        // A wrong old PIN is rejected as soon as it is entered, and the stored PIN is left as it
        // was.
        assertEquals("原PIN输出不正确！", ShadowToast.getTextOfLatestToast());
        assertEquals("123456", click(a));
        pin(a, R.id.pinView, "123456");
        assertEquals("123456", click(a)); // no new PIN yet: the old one stays
        assertFalse(a.isFinishing());
        pin(a, R.id.pinView_new, "654321");
        assertEquals("654321", click(a));
        // The activity finishes only once a new PIN has been stored.
        assertTrue(a.isFinishing());
    }
}
