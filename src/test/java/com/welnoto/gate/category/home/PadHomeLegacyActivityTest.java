/*
 * Drives PadHomeLegacyActivity under Robolectric against a local PlatformServer seeded from
 * run/seed.json. Tests push command broadcasts, then check gate cards, per-gate passer lists,
 * dialogs, toasts, spoken text and the server's recorded state. setUp starts the server and points
 * the school preferences and HostHelper at its port before any test builds the activity through
 * start; tearDown destroys the activity before stopping the server. Most checks go through until,
 * which advances the main looper and polls because server replies arrive asynchronously. Tests
 * edit server.state() directly to add tunnels or to make later requests fail.
 */
package com.welnoto.gate.category.home;

import static android.Manifest.permission.*;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.tts.client.SpeechSynthesizer;
import com.google.gson.JsonArray;
import com.welnoto.gate.R;
import com.welnoto.gate.model.GateInfoModel;
import com.welnoto.gate.model.UserInfoModel;
import com.welnoto.gate.platform.PlatformServer;
import com.welnoto.gate.util.ACache;
import com.welnoto.gate.util.HostHelper;

import net.ischool.isus.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The display-model-2 screen against the platform server stand-in and ISUS broadcasts */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class PadHomeLegacyActivityTest {
    /**
     * Key prefix of the activity's ACache entries; tests seed SIZE_KEY and CACHE_KEYn under it so
     * the restore on start can be checked, and read SIZE_KEY back.
     */
    private static final String CACHE = "com.welnoto.gate.category.home.HomeActivity_";
    /**
     * Granted to the application only by start(true), the variant that also waits for a.isReady.
     */
    private static final String[] PERMS = {INTERNET, ACCESS_NETWORK_STATE, MODIFY_AUDIO_SETTINGS, WRITE_EXTERNAL_STORAGE,
            WRITE_SETTINGS, READ_PHONE_STATE, ACCESS_WIFI_STATE, CHANGE_WIFI_STATE, CAMERA};

    private PlatformServer server;
    private ActivityController<PadHomeLegacyActivity> controller;
    private PadHomeLegacyActivity a;

    @Before
    public void setUp() throws Exception {
        // spoken is static, so clearing it here keeps one test's speech out of the next test's
        // assertions.
        SpeechSynthesizer.spoken.clear();
        // The port is not fixed here; everything below reads it back through getPort.
        server = new PlatformServer("run/seed.json", 0);
        server.start();
        PreferenceManager pm = PreferenceManager.Companion.getInstance();
        pm.setSchoolName("示例实验小学");
        pm.setSchoolLogo("http://127.0.0.1:" + server.getPort() + "/upload/logo.png");
        pm.setSchoolId("1001");
        // Domain and protocol are set before start builds the activity, so its requests go to this
        // server.
        HostHelper.setDomain("127.0.0.1:" + server.getPort());
        HostHelper.setProtocal("http");
    }

    @After
    public void tearDown() {
        // controller is null when start was never called, or when a test has already destroyed the
        // activity and cleared it, as destroyReleasesTheAlarmSoundPlayer does.
        if (controller != null) controller.pause().stop().destroy();
        server.stop();
    }

    /**
     * With tts true it grants PERMS first and also waits for a.isReady; either way it returns only
     * once the card at adapter position 1 is bound, so at least two gates have loaded.
     */
    private void start(boolean tts) {
        if (tts) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        controller = Robolectric.buildActivity(PadHomeLegacyActivity.class).setup();
        a = controller.get();
        until(() -> gate(1) != null && (!tts || a.isReady));
    }

    /**
     * Polls done until it holds, failing after 20 seconds of wall time; each round runs 20 ms of
     * looper time, then sleeps 20 ms of real time so work off the main thread can finish.
     */
    private void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // idleFor moves the looper clock forward, which lets delayed posts such as the
            // ten-second scroll-back fire inside this loop.
            shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** the card of the gate at this adapter position */
    private View gate(int pos) {
        // Gives null for positions not currently laid out, so callers scroll first or poll until
        // it is non-null.
        RecyclerView.ViewHolder h = a.mRecyclerView.findViewHolderForAdapterPosition(pos);
        return h == null ? null : h.itemView;
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** the latest showing dialog that holds this view id */
    private static View dialog(int id) {
        // Walks newest first, so a dialog opened over another is found before it; dismissed
        // dialogs stay in the shown list and are skipped by isShowing.
        List<Dialog> ds = ShadowDialog.getShownDialogs();
        for (int i = ds.size() - 1; i >= 0; i--) {
            if (ds.get(i).isShowing() && ds.get(i).findViewById(id) != null) return ds.get(i).getWindow().getDecorView();
        }
        return null;
    }

    private void push(String type, String content) {
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putString("content", content);
        // Type and content ride in an "args" bundle on the command action; idle delivers it to the
        // activity's receiver before returning.
        a.sendBroadcast(new Intent("net.ischool.isus.command").putExtra("args", args));
        shadowOf(getMainLooper()).idle();
    }

    private void pushUser(long uid, String name, int tunnel, boolean alert) {
        // Builds console_notify JSON; alert true marks the passer for speech and red text, and the
        // image URL points at this server.
        push("console_notify", "{\"userid\":" + uid + ",\"username\":\"" + name + "\",\"tunnel_id\":" + tunnel
                + ",\"message\":\"" + name + " 进校\",\"alert\":" + alert + ",\"image\":\"http://127.0.0.1:" + server.getPort() + "/upload/a.jpg\"}");
    }

    /**
     * Returns the live array inside server.state(), so edits made through it change what the
     * server answers afterwards.
     */
    private JsonArray tunnels() {
        return server.state().getAsJsonArray("tunnels");
    }

    private static UserInfoModel user(String name, int tunnel) {
        UserInfoModel u = new UserInfoModel();
        u.username = name;
        u.tunnel_id = tunnel;
        return u;
    }

    @Test
    public void startShowsSchoolGatesAndRestoresCachedPushes() {
        // SIZE_KEY says three slots, but only slots 0 and 2 are filled, so the restore has to skip
        // the empty slot 1; the tunnel 1 user lands in gate 0's list and the tunnel 3 user on the
        // alarm panel.
        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        cache.put(CACHE + "SIZE_KEY", "3", 8640000);
        cache.put(CACHE + "CACHE_KEY0", user("张小明", 1), 8640000);
        cache.put(CACHE + "CACHE_KEY2", user("李小红", 3), 8640000);
        start(false);
        assertEquals("示例实验小学", a.mSchoolName.getText().toString());
        assertEquals(2, a.mRecyclerView.getAdapter().getItemCount());
        assertEquals("东门(进校)", text(gate(0), R.id.tv_gate_name));
        assertEquals("西门(双向)", text(gate(1), R.id.tv_gate_name));
        // In the seed data gate 0 shows no auto button.
        assertEquals(View.GONE, gate(0).findViewById(R.id.ll_auto).getVisibility());
        RecyclerView rows = rows(0);
        until(() -> rows.getChildCount() == 1 && "李小红".equals(text(a.alarmView, R.id.tv_name)));
        assertEquals("张小明", text(rows.getChildAt(0), R.id.tv_name));
    }

    @Test
    public void gateListFromThePresenterIsShown() {
        start(false);
        GateInfoModel.GateInfoItem g = new GateInfoModel.GateInfoItem();
        g.tunnel_id = 2;
        g.name = "西门";
        g.status = 3;
        g.independent = g.hasGate = true;
        // Replaces the adapter contents with this single gate; the title checked below is what
        // these field values render as.
        a.getAllGateInfoSuccess(new ArrayList<>(List.of(g)));
        assertEquals(1, a.mRecyclerView.getAdapter().getItemCount());
        until(() -> gate(0) != null && "西门(双向)".equals(text(gate(0), R.id.tv_gate_name)));
    }

    @Test
    public void gateCardsRecycledFromGatelessOnesKeepTheirButtons() {
        // Tunnels 1, 2 and the new 4–7 have no gate, 8–11 do; shown in that order they fill
        // positions 0–9, so positions 6–9 are exactly the cards with gate buttons.
        for (int t = 0; t < 2; t++) tunnels().get(t).getAsJsonObject().addProperty("hasGate", false);
        for (int id = 4; id <= 11; id++) tunnels().add(com.google.gson.JsonParser.parseString("{\"tunnel_id\":" + id
                + ",\"name\":\"门" + id + "\",\"direct\":\"entry\",\"independent\":true,\"hasGate\":" + (id >= 8) + "}"));
        start(false);
        assertEquals(10, a.mRecyclerView.getAdapter().getItemCount());
        // Forty horizontal steps of 200 px sweep far enough that holders first bound to gateless
        // cards are rebound at positions 6–9; gate(9) being non-null at the end proves the end was
        // reached.
        for (int step = 0; step < 40; step++) {
            a.mRecyclerView.scrollBy(200, 0);
            shadowOf(getMainLooper()).idle();
            for (int pos = 6; pos < 10; pos++) {
                if (gate(pos) != null) assertEquals(View.VISIBLE, gate(pos).findViewById(R.id.ll_gate_btn).getVisibility());
            }
        }
        assertNotNull(gate(9));
    }

    @Test
    public void sixModeButtonsChangeDirectionAfterConfirm() {
        start(false);
        // The three arrays are parallel: button i must set server direction directs[i] and title
        // label labels[i].
        int[] ids = {R.id.ll_open, R.id.ll_close, R.id.ll_in, R.id.ll_out, R.id.ll_auto, R.id.ll_two_dire};
        String[] directs = {"bypass", "close", "entry", "exit", "timebased", "duplex"};
        String[] labels = {"常开", "常闭", "进校", "离校", "自动", "双向"};
        for (int i = 0; i < ids.length; i++) {
            gate(1).findViewById(ids[i]).performClick();
            click(dialog(R.id.ll_ok), R.id.ll_ok);
            String d = directs[i];
            // Waits for the server-side tunnel to change, so the title check below runs after the
            // reply has been handled.
            until(() -> d.equals(tunnels().get(1).getAsJsonObject().get("direct").getAsString()));
            assertEquals("西门(" + labels[i] + ")", text(gate(1), R.id.tv_gate_name));
            assertTrue(gate(1).findViewById(ids[i]).isSelected());
        }
    }

    @Test
    public void modeRevertsOnCancelExitAndServerError() {
        start(false);
        // The same card view is kept across the clicks, because it must show the reverted
        // selection.
        View card = gate(0);
        click(card, R.id.ll_out);
        // Leaving the dialog by its cancel button and then by its exit area must both keep the
        // entry mode selected.
        click(dialog(R.id.ll_cancel), R.id.ll_cancel);
        click(card, R.id.ll_close);
        click(dialog(R.id.ll_cancel), R.id.rl_exit);
        assertTrue(card.findViewById(R.id.ll_in).isSelected());
        assertEquals("东门(进校)", text(card, R.id.tv_gate_name));
        // Removing tunnel 1 makes the server reject the next mode change; the toast carries the
        // server's message and the card keeps its old mode.
        tunnels().remove(0);
        click(card, R.id.ll_open);
        click(dialog(R.id.ll_ok), R.id.ll_ok);
        until(() -> "设置闸机状态失败！通道不存在：1".equals(toast()));
        assertTrue(card.findViewById(R.id.ll_in).isSelected());
        assertFalse(card.findViewById(R.id.ll_open).isSelected());
        assertEquals("东门(进校)", text(card, R.id.tv_gate_name));
    }

    private RecyclerView rows(int gate) {
        return gate(gate).findViewById(R.id.recyclerView);
    }

    /**
     * Casts to LinearLayoutManager, so it only works for lists laid out by one.
     */
    private static int first(RecyclerView rv) {
        return ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition();
    }

    private RecyclerView eightRowsScrolledDown() {
        // Eight passers on tunnel 1 are more rows than gate 0's list shows, so it can scroll.
        for (int i = 0; i < 8; i++) pushUser(100 + i, "学生" + i, 1, false);
        RecyclerView rows = rows(0);
        until(() -> rows.getAdapter().getItemCount() == 8 && rows.getChildCount() > 0);
        // A synthetic drag: down 10 px above the bottom, ten moves of 60 px at 20 ms steps, then
        // up 600 px higher, scrolling the list until first(rows) > 0 and it settles.
        long t = SystemClock.uptimeMillis();
        float x = rows.getWidth() / 2f, y = rows.getHeight() - 10;
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            rows.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
        }
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y - 600, 0));
        until(() -> first(rows) > 0 && rows.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        return rows;
    }

    @Test
    public void gateTitleTapScrollsItsListToTop() {
        start(false);
        RecyclerView rows = eightRowsScrolledDown();
        click(gate(0), R.id.tv_gate_name);
        until(() -> first(rows) == 0);
    }

    @Test
    public void idleListScrollsBackToTopAfterTenSeconds() {
        start(false);
        RecyclerView rows = eightRowsScrolledDown();
        // Real time is measured because until advances looper time alongside it; the scroll back
        // to the top must not come before about ten seconds.
        long t = System.currentTimeMillis();
        until(() -> first(rows) == 0);
        assertTrue(System.currentTimeMillis() - t > 9000);
    }

    @Test
    public void passerRowShowsBigImage() {
        start(false);
        pushUser(101, "张小明", 1, false);
        until(() -> rows(0).getChildCount() == 1);
        click(rows(0).getChildAt(0), R.id.iv_avatar);
        View d = dialog(R.id.ll_exit);
        // The big-image text is the pushed message, three spaces, then a yyyy-MM-dd HH:mm:ss
        // timestamp.
        assertTrue(text(d, R.id.tv_content).matches("张小明 进校   \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        click(d, R.id.ll_exit);
        assertNull(dialog(R.id.ll_exit));
    }

    @Test
    public void passAndPassOutOpenTheGateOnDoublePress() throws Exception {
        start(false);
        pushUser(101, "张小明", 1, false);
        until(() -> rows(0).getChildCount() == 1);
        View row = rows(0).getChildAt(0);
        // Live array on the server; each open the server accepts appends one record.
        JsonArray opens = server.state().getAsJsonArray("gateOpens");
        // Two presses in quick succession make one open request; pass sends entry and pass-out
        // sends exit.
        click(row, R.id.btn_pass);
        click(row, R.id.btn_pass);
        until(() -> "闸机单次放行成功！方向：进校".equals(toast()));
        click(row, R.id.btn_pass_out);
        click(row, R.id.btn_pass_out);
        until(() -> "闸机单次放行成功！方向：出校".equals(toast()));
        assertEquals("entry", opens.get(0).getAsJsonObject().get("direct").getAsString());
        assertEquals("exit", opens.get(1).getAsJsonObject().get("direct").getAsString());
        // Presses 400 ms apart do not pair, so nothing is sent; after tunnel 1 is removed a quick
        // double press reaches the server and fails, so the count stays at two.
        click(row, R.id.btn_pass);
        Thread.sleep(400);
        click(row, R.id.btn_pass);
        tunnels().remove(0);
        click(row, R.id.btn_pass);
        click(row, R.id.btn_pass);
        until(() -> "闸机单次放行失败！通道不存在：1".equals(toast()));
        assertEquals(2, opens.size());
    }

    @Test
    public void aPressInAnotherGatesListDoesNotCompleteADoublePress() throws Exception {
        start(false);
        pushUser(101, "张小明", 1, false);
        pushUser(102, "李小红", 2, false);
        until(() -> rows(0).getChildCount() == 1 && rows(1).getChildCount() == 1);
        // The first gate 0 press is stale after 400 ms; the gate 1 press must not pair with gate
        // 0's next press, so only the final pair in gate 1 opens, on tunnel 2.
        click(rows(0).getChildAt(0), R.id.btn_pass);
        Thread.sleep(400);
        click(rows(1).getChildAt(0), R.id.btn_pass);
        click(rows(0).getChildAt(0), R.id.btn_pass);
        click(rows(1).getChildAt(0), R.id.btn_pass);
        until(() -> "闸机单次放行成功！方向：进校".equals(toast()));
        // Leaves time for any stray second request to reach the server before the opens are
        // counted.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        JsonArray opens = server.state().getAsJsonArray("gateOpens");
        assertEquals(1, opens.size());
        assertEquals(2, opens.get(0).getAsJsonObject().get("tunnel_id").getAsInt());
    }

    @Test
    public void consoleNotifyGoesToItsGateOrTheAlarmPanelAndAlertsAreSpoken() {
        // Tunnels 4 and 5 join the seeded gates, so tunnel 5 gets a card at position 3 while
        // tunnel 3 still goes to the alarm panel.
        for (int id = 4; id <= 5; id++) tunnels().add(com.google.gson.JsonParser.parseString("{\"tunnel_id\":" + id
                + ",\"name\":\"门" + id + "\",\"direct\":\"entry\",\"independent\":true,\"hasGate\":true}"));
        start(true);
        pushUser(103, "王小刚", 1, true);
        pushUser(104, "赵小丽", 3, false);
        pushUser(102, "李小红", 5, false);
        until(() -> rows(0).getChildCount() == 1);
        TextView name = rows(0).getChildAt(0).findViewById(R.id.tv_name);
        assertEquals("王小刚", name.getText().toString());
        // Only the alert passer is spoken, and its name shows in the red text colour.
        assertEquals(a.getResources().getColor(R.color.text_color_red_ff584c), name.getCurrentTextColor());
        assertEquals("赵小丽", text(a.alarmView, R.id.tv_name));
        assertEquals(List.of("王小刚 进校"), SpeechSynthesizer.spoken);
        // SIZE_KEY counts the cached pushes: three after three notifies.
        assertEquals("3", ACache.get(a).getAsString(CACHE + "SIZE_KEY"));
        // Position 3 is off-screen until scrolled to, so its list is checked only once it is
        // bound.
        a.mRecyclerView.scrollToPosition(3);
        until(() -> gate(3) != null && rows(3).getChildCount() == 1);
    }

    @Test
    public void alertBeforeSpeechIsReadyStillLandsInItsGate() {
        start(false);
        // start(false) grants no permissions, so nothing is spoken, but the alert row must still
        // be added.
        pushUser(103, "王小刚", 1, true);
        until(() -> rows(0).getChildCount() == 1);
        assertTrue(SpeechSynthesizer.spoken.isEmpty());
    }

    private void startWithVisitor(int status, boolean permit) throws Exception {
        // Visitor status and the school's permit flag are set before start, so the server answers
        // with them from the first request.
        server.state().getAsJsonArray("visitors").get(0).getAsJsonObject().addProperty("status", status);
        server.state().getAsJsonObject("school").addProperty("visitorPermit", permit);
        start(true);
        // hasPermit is private and filled asynchronously, so it is read by reflection and the loop
        // spins until it equals permit or 20 seconds pass; pushing earlier could build the dialog
        // with the wrong buttons.
        java.lang.reflect.Field f = PadHomeLegacyActivity.class.getDeclaredField("hasPermit");
        f.setAccessible(true);
        long end = System.currentTimeMillis() + 20000;
        while (f.getBoolean(a) != permit && System.currentTimeMillis() < end) until(() -> true);
        // The id number matches the seeded visitor, so the lookup succeeds.
        push("visitor_notify", "{\"idNumber\":\"110101199001011234\"}");
    }

    private View visitorDialog(String status) {
        // Polls on the status text, since the dialog is shown first and refreshed after server
        // replies.
        until(() -> dialog(R.id.tv_status_tip) != null && status.equals(text(dialog(R.id.tv_status_tip), R.id.tv_status)));
        return dialog(R.id.tv_status_tip);
    }

    @Test
    public void visitorNotifyShowsStatusAndApproveLetsTheVisitorIn() throws Exception {
        startWithVisitor(1, true);
        View d = visitorDialog("待审核");
        assertEquals("访客甲", text(d, R.id.tv_name));
        assertEquals(View.VISIBLE, d.findViewById(R.id.btn_refuse).getVisibility());
        click(d, R.id.btn_pass);
        View again = visitorDialog("已通过");
        assertEquals("进校", text(again, R.id.tv_action));
        // Approval moves the server record's status from 1 to 2.
        assertEquals(2, server.state().getAsJsonArray("visitors").get(0).getAsJsonObject().get("status").getAsInt());
        assertEquals(List.of("访客申请进校，请审核", "访客访客甲请进校门"), SpeechSynthesizer.spoken);
    }

    @Test
    public void visitorRefuse() throws Exception {
        startWithVisitor(1, true);
        click(visitorDialog("待审核"), R.id.btn_refuse);
        visitorDialog("已拒绝");
        assertTrue(ShadowToast.showedToast("成功设置状态！"));
        assertTrue(SpeechSynthesizer.spoken.contains("访客申请已被拒绝"));
    }

    @Test
    public void visitorWithoutPermitCannotBeApprovedAndErrorsAreShown() throws Exception {
        startWithVisitor(1, false);
        View d = visitorDialog("待审核");
        // Without the permit the approve button is gone, yet a click still reaches its handler and
        // shows the no-permission toast.
        assertEquals(View.GONE, d.findViewById(R.id.btn_pass).getVisibility());
        click(d, R.id.btn_pass);
        assertEquals("当前学校没有操作权限！如需开通，请联系相关人员！", toast());
        // An unknown id number makes the server lookup fail, and its message ends up in a toast.
        push("visitor_notify", "{\"idNumber\":\"nobody\"}");
        until(() -> "获取访客信息失败!访客不存在：nobody".equals(toast()));
    }

    @Test
    public void lostCardNotifyShowsDialogForTenSecondsSpeaksAndIsListed() {
        start(true);
        // This push needs no server: dialog text, speech and the cache under a different key
        // prefix are all set once push has idled.
        push("lostcard_notify", "{\"cardNumber\":\"D5D687654321\",\"date\":\"2025-03-03 10:00\"}");
        assertEquals("卡号：D5D687654321", text(dialog(R.id.tv_card_number), R.id.tv_card_number));
        assertEquals(List.of("该卡已挂失"), SpeechSynthesizer.spoken);
        assertEquals("1", ACache.get(a).getAsString("com.welnoto.alarm.main.MainActivity_SIZE_LOST_CARD_KEY"));
        long t = System.currentTimeMillis();
        until(() -> dialog(R.id.tv_card_number) == null);
        assertTrue(System.currentTimeMillis() - t > 9000);
    }

    @Test
    public void alarmPanelMoreShowsTrackUserAndBigImages() {
        start(false);
        // Tunnel 3 has no card, so this passer goes to the alarm panel, whose More button opens
        // the track dialog.
        pushUser(101, "张小明", 3, false);
        click(a.alarmView, R.id.ll_more);
        View d = dialog(R.id.tv_attend);
        RecyclerView track = d.findViewById(R.id.recyclerView);
        until(() -> track.getChildCount() == 1 && "张小明".equals(text(d, R.id.tv_name)));
        assertEquals("班级：一年级1班", text(d, R.id.tv_class));
        click(track.getChildAt(0), R.id.iv_avatar);
        // A track row's big image shows gate name and direction, while the panel's main image
        // shows the pushed message.
        assertTrue(text(dialog(R.id.ll_exit), R.id.tv_content).startsWith("东门 进校   "));
        click(dialog(R.id.ll_exit), R.id.ll_exit);
        click(a.alarmView, R.id.img_main);
        assertTrue(text(dialog(R.id.ll_exit), R.id.tv_content).startsWith("张小明 进校   20"));
    }

    @Test
    public void moreDialogForUnknownUserShowsErrors() {
        start(false);
        // Uid 999 is unknown to the server, so the track request fails and the attend button stays
        // hidden.
        pushUser(999, "某人", 3, false);
        click(a.alarmView, R.id.ll_more);
        View d = dialog(R.id.tv_attend);
        until(() -> ShadowToast.showedToast("获取出校门数据失败!用户不存在：999"));
        assertEquals(View.GONE, d.findViewById(R.id.tv_attend).getVisibility());
    }

    @Test
    public void attendanceForThatPersonTakesPhotoAndCommits() throws Exception {
        start(true);
        pushUser(101, "张小明", 3, false);
        click(a.alarmView, R.id.ll_more);
        click(dialog(R.id.tv_attend), R.id.tv_attend);
        // Commit checks in order: attendance type first, then photo.
        View d = dialog(R.id.btn_commit);
        click(d, R.id.btn_commit);
        assertEquals("请选选择考勤类型！", toast());
        click(d, R.id.btn_enter);
        click(d, R.id.btn_commit);
        assertEquals("请选择考勤照片！", toast());
        // The activity has started a camera request for result; its EXTRA_OUTPUT URI's last
        // segment names the file in the pictures directory, so a real PNG is copied there before
        // the result is delivered.
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        android.net.Uri out = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        File photo = new File(a.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), out.getLastPathSegment());
        Files.copy(Paths.get("src/main/res/mipmap-mdpi/avatar_1.png"), photo.toPath());
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        click(d, R.id.btn_commit);
        JsonArray actions = server.state().getAsJsonArray("actions");
        // The commit becomes the second record in actions, the one checked below, and closes the
        // commit dialog.
        until(() -> actions.size() == 2 && dialog(R.id.btn_commit) == null);
        assertEquals("进校门", actions.get(1).getAsJsonObject().get("mtext").getAsString());
        assertEquals(101, actions.get(1).getAsJsonObject().get("uid").getAsInt());
        assertNotNull(dialog(R.id.btn_close));
    }

    @Test
    public void lowBatteryShowsTheTipOnce() {
        // Level 20 of scale 100 is 20%; sent sticky before start so it is already there when the
        // activity registers.
        Intent low = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 20)
                .putExtra(BatteryManager.EXTRA_SCALE, 100);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(low);
        start(false);
        View tip = dialog(R.id.rl_exit);
        // A second low-battery broadcast must not open another tip: the same dialog is still the
        // latest one found.
        a.sendBroadcast(low);
        shadowOf(getMainLooper()).idle();
        assertEquals(tip, dialog(R.id.rl_exit));
        click(tip, R.id.rl_exit);
        assertNull(dialog(R.id.rl_exit));
    }

    private void network(NetworkInfo.State state) {
        // Replaces the active network with a Wi-Fi one in the given state, then broadcasts the
        // change so the activity's receiver reacts.
        shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                null, ConnectivityManager.TYPE_WIFI, 0, true, state));
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void networkStateShowsOnTheTitle() {
        start(false);
        network(NetworkInfo.State.DISCONNECTED);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_center).getVisibility());
        network(NetworkInfo.State.CONNECTED);
        assertEquals(View.GONE, a.findViewById(R.id.tv_center).getVisibility());
    }

    @Test
    public void destroyReleasesTheAlarmSoundPlayer() {
        // Every data source gets empty media info, so the shadow player accepts whatever source
        // the activity sets.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        start(false);
        MediaPlayer player = a.mPlayer;
        controller.pause().stop().destroy();
        controller = null;
        // END is the state a MediaPlayer enters once released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
