/*
 * Drives PadHomeActivity under Robolectric against a local PlatformServer seeded from
 * run/seed.json, checking gate cards, pushed passer records, gate and mode commands, visitor
 * approval, the track dialog and the battery tip. setUp points HostHelper at the server and
 * replaces the Rx schedulers, so network calls finish on the test thread while Rx timers advance
 * only with the shared TestScheduler. Tests push records through the command broadcast, drive
 * views with clicks, and read results back from the server's JSON state, toasts and dialogs. Each
 * step that changes the UI is followed by idling the main looper.
 */
package com.welnoto.gate.category.home;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.tts.client.SpeechSynthesizer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welnoto.gate.R;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

/** PadHomeActivity (display model "4") against the platform server stand-in (run/seed.json) */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class PadHomeActivityTest {

    /**
     * ACache key under which the number of cached push slots is stored as a string; each slot is
     * stored under CACHE followed by its index.
     */
    private static final String SIZE = "com.welnoto.gate.category.home.HomeActivity_SIZE_KEY";
    private static final String CACHE = "com.welnoto.gate.category.home.HomeActivity_CACHE_KEY";
    /**
     * Receives every computation-scheduler Rx timer, so delays such as the idle scroll-back fire
     * only when a test calls advanceTimeBy.
     */
    private final TestScheduler timer = new TestScheduler();
    private PlatformServer server;
    private PadHomeActivity activity;

    @Before
    public void setUp() throws Exception {
        // requests run and answer on the test thread; Rx timers wait for the test scheduler
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(s -> timer);
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        // The base URL is built from getPort() rather than the 0 passed in here.
        server = new PlatformServer("run/seed.json", 0);
        server.start();
        PreferenceManager p = PreferenceManager.Companion.getInstance();
        p.setSchoolId("1001");
        p.setSchoolName("示例实验小学");
        HostHelper.setDomain("127.0.0.1:" + server.getPort());
        HostHelper.setProtocal("http");
        // Grants these permissions up front so the activity's permission checks pass without a
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_SETTINGS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE);
        // The synthesizer's spoken list is static, so it is emptied before each test; otherwise
        // text spoken in an earlier test could satisfy a later contains() check.
        SpeechSynthesizer.spoken.clear();
    }

    @After
    public void tearDown() {
        // Resets the Rx plugins after stopping the server so the trampoline and TestScheduler
        // handlers don't carry over into other test classes.
        server.stop();
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    private void start() throws Exception {
        // setup() runs the activity through create, start and resume before waiting for the speech
        // engine.
        activity = Robolectric.buildActivity(PadHomeActivity.class).setup().get();
        waitFor(() -> activity.getTtsIsReady());
    }

    /**
     * Polls for up to 300 rounds of looper idling plus a 10 ms sleep, about three seconds, then
     * asserts, so a condition that never holds fails the test rather than hanging it.
     */
    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void frames() {
        // Moves the main looper clock forward 100 ms so posted layout passes, delayed runnables
        // and animations run before a view is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private View card(int position) {
        // Lays the list out first; findViewHolderForAdapterPosition returns null for a position
        // without a bound holder, which would end in a NullPointerException here.
        frames();
        return ((RecyclerView) activity.findViewById(R.id.gateRv)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static View row(View parent, int position) {
        frames();
        return ((RecyclerView) parent.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void click(View parent, int id) {
        parent.findViewById(id).performClick();
        frames();
    }

    /** the newest showing dialog holding the view id */
    private static Dialog dialogWith(int id) {
        // The last match in shown order is kept, so after reopening a dialog the newest copy is
        // returned.
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) found = d;
        }
        assertNotNull(found);
        return found;
    }

    private void push(String content) {
        Bundle args = new Bundle();
        args.putString("type", "console_notify");
        args.putString("content", content);
        // Delivers a console_notify command the way the command broadcast carries it: an Intent
        // whose "args" extra is a Bundle holding type and content.
        activity.sendBroadcast(new Intent("net.ischool.isus.command").putExtra("args", args));
        frames();
    }

    private static String record(int tunnel, String name, boolean alert) {
        // Every record carries userid 101; alert is written as a bare JSON boolean.
        return "{\"userid\":101,\"username\":\"" + name + "\",\"tunnel_id\":" + tunnel + ",\"message\":\"" + name
                + " 出校\",\"image\":\"http://127.0.0.1:1/a.jpg\",\"alert\":" + alert + "}";
    }

    private JsonObject find(String array, String key, String value) {
        for (com.google.gson.JsonElement e : server.state().getAsJsonArray(array)) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private void addVisitor(String idNumber, int status) {
        // The id is 9 plus the id number's length, so "V1" gets 11 and "V22" gets 12 and two
        // visitors added in one test don't share an id.
        server.state().getAsJsonArray("visitors").add(JsonParser.parseString("{\"id\":" + (9 + idNumber.length()) + ",\"name\":\"访客乙\",\"idNumber\":\""
                + idNumber + "\",\"avatar\":\"\",\"tName\":\"陈老师\",\"start\":\"2025-03-03 09:00:00\",\"amount\":2,\"status\":" + status + "}"));
    }

    @Test
    public void startShowsSchoolGatesAndRestoresCachedPushes() throws Exception {
        UserInfoModel cached = new UserInfoModel();
        cached.tunnel_id = 1;
        cached.username = "张小明";
        ACache.get(RuntimeEnvironment.getApplication()).put(SIZE, "2", 1000);
        // SIZE says two slots but only slot 1 is written, so restoring must skip the empty slot
        // and yield exactly one user.
        ACache.get(RuntimeEnvironment.getApplication()).put(CACHE + "1", cached, 1000); // slot 0 is missing
        start();
        waitFor(() -> activity.getAllUserData().size() == 1);
        assertEquals("示例实验小学", text(activity.getWindow().getDecorView(), R.id.tv_schoolname));
        assertTrue(activity.getSecurityHasPermit());
        assertEquals(2, activity.getGateAdapter().getItemCount()); // 北门通道 is not independent
        assertEquals("东门(进校)", text(card(0), R.id.tv_gate_name));
        // An entry-mode gate shows its "in" option as selected and hides the automatic option; the
        // two-way gate below shows it.
        assertTrue(card(0).findViewById(R.id.ll_in).isSelected());
        assertEquals(View.GONE, card(0).findViewById(R.id.ll_auto).getVisibility());
        assertEquals("西门(双向)", text(card(1), R.id.tv_gate_name));
        assertEquals(View.VISIBLE, card(1).findViewById(R.id.ll_auto).getVisibility());
        assertEquals("张小明", text(row(card(0), 0), R.id.tv_name));
    }

    @Test
    public void consoleNotifyGoesToItsGateIsSpokenAndCached() throws Exception {
        start();
        push(record(2, "李小红", true));
        assertEquals("李小红", text(row(card(1), 0), R.id.tv_name));
        assertTrue(SpeechSynthesizer.spoken.contains("李小红 出校"));
        // Tunnel 3 has no card, so the record lands in the quick list instead.
        push(record(3, "王小刚", false)); // no independent gate: quick list
        assertEquals("王小刚", activity.getQuickUserData().get(0).username);
        // After two pushes the slot count is 2 and slot 1 holds the later record, so slots are
        // written in arrival order.
        assertEquals("2", ACache.get(activity).getAsString(SIZE));
        assertEquals("王小刚", ((UserInfoModel) ACache.get(activity).getAsObject(CACHE + "1")).username);
    }

    @Test
    public void gateAndPasserButtonsOpenTheGateOnDoublePress() throws Exception {
        start();
        push(record(1, "张小明", false));
        click(card(0), R.id.btn_gate_entry);
        // A single press sends nothing; only the second press in a row opens the gate.
        assertEquals(0, server.state().getAsJsonArray("gateOpens").size());
        click(card(0), R.id.btn_gate_entry);
        assertEquals("闸机单次放行成功！方向：进校", ShadowToast.getTextOfLatestToast());
        click(row(card(0), 0), R.id.btn_pass_out);
        click(row(card(0), 0), R.id.btn_pass_out);
        // Index 1 is the passer's exit open, after the gate button's entry open at index 0; the
        // varying ts field is stripped before comparing.
        assertEquals("{\"tunnel_id\":1,\"direct\":\"exit\"}", server.state().getAsJsonArray("gateOpens").get(1).toString().replaceAll(",\"ts\":\\d+", ""));
    }

    @Test
    public void modeChangeIsSentAfterConfirm() throws Exception {
        start();
        // Choosing a mode only opens a confirm dialog; the command goes out after ll_ok is
        // pressed.
        click(card(0), R.id.ll_out);
        click(dialogWith(R.id.ll_ok).getWindow().getDecorView(), R.id.ll_ok);
        assertEquals("exit", find("tunnels", "tunnel_id", "1").get("direct").getAsString());
        assertEquals("东门(离校)", text(card(0), R.id.tv_gate_name));
        assertTrue(card(0).findViewById(R.id.ll_out).isSelected());
    }

    @Test
    public void cancelledOrClosedModeConfirmKeepsTheOldMode() throws Exception {
        start();
        click(card(0), R.id.ll_out);
        click(dialogWith(R.id.ll_cancel).getWindow().getDecorView(), R.id.ll_cancel);
        click(card(0), R.id.ll_close);
        click(dialogWith(R.id.rl_exit).getWindow().getDecorView(), R.id.rl_exit);
        // Both the cancel button and the close dialog's exit leave the server's direction at entry
        // and the selection on "in".
        assertEquals("entry", find("tunnels", "tunnel_id", "1").get("direct").getAsString());
        assertEquals("东门(进校)", text(card(0), R.id.tv_gate_name));
        assertTrue(card(0).findViewById(R.id.ll_in).isSelected());
        assertFalse(card(0).findViewById(R.id.ll_close).isSelected());
    }

    @Test
    public void rejectedModeChangeRestoresTheOldMode() throws Exception {
        start();
        // Deleting the first tunnel from the server state makes the next mode request for tunnel 1
        // fail.
        server.state().getAsJsonArray("tunnels").remove(0);
        click(card(0), R.id.ll_close);
        click(dialogWith(R.id.ll_ok).getWindow().getDecorView(), R.id.ll_ok);
        assertEquals("设置闸机状态失败！通道不存在：1", ShadowToast.getTextOfLatestToast());
        // The local item status stays 2 after the rejected request, matching the unchanged name
        // and selection below.
        assertEquals(2, activity.getGateInfoItems().get(0).status);
        assertEquals("东门(进校)", text(card(0), R.id.tv_gate_name));
        assertTrue(card(0).findViewById(R.id.ll_in).isSelected());
        assertFalse(card(0).findViewById(R.id.ll_close).isSelected());
    }

    @Test
    public void passerPhotoOpensTheBigImage() throws Exception {
        start();
        push(record(1, "张小明", false));
        click(row(card(0), 0), R.id.iv_avatar);
        Dialog big = dialogWith(R.id.ll_exit);
        // Only the prefix of the caption is compared, so the time written after the message can
        // vary.
        assertTrue(text(big.getWindow().getDecorView(), R.id.tv_content).startsWith("张小明 出校   20"));
        click(big.getWindow().getDecorView(), R.id.ll_exit);
        assertFalse(big.isShowing());
    }

    @Test
    public void idlePasserListScrollsBackToTheTop() throws Exception {
        start();
        // Twelve records make the list taller than the card so it can scroll.
        for (int i = 0; i < 12; i++) push(record(1, "学生" + i, false));
        RecyclerView list = card(0).findViewById(R.id.recyclerView);
        list.scrollToPosition(11);
        frames();
        LinearLayoutManager lm = (LinearLayoutManager) list.getLayoutManager();
        assertTrue(lm.findFirstVisibleItemPosition() > 0);
        // The one-pixel scroll produces a scroll event for the list's listeners; advancing the
        // TestScheduler by 10 seconds then fires the timer that returns the list to the top.
        list.smoothScrollBy(0, -1);
        frames();
        timer.advanceTimeBy(10, TimeUnit.SECONDS);
        frames();
        assertEquals(0, lm.findFirstVisibleItemPosition());
    }

    @Test
    public void visitorIsApprovedAndRefusedUnderThePermit() throws Exception {
        addVisitor("V1", 1);
        start();
        activity.showVisitorStatusDialog("V1");
        Dialog first = dialogWith(R.id.btn_refuse);
        assertEquals("待审核", text(first.getWindow().getDecorView(), R.id.tv_status));
        // Approving closes the first dialog and shows a new one, which is why the dialog is looked
        // up again.
        click(first.getWindow().getDecorView(), R.id.btn_pass);
        assertFalse(first.isShowing());
        View again = dialogWith(R.id.btn_refuse).getWindow().getDecorView();
        assertEquals("已通过", text(again, R.id.tv_status));
        assertEquals("进校", text(again, R.id.tv_action));
        assertEquals(View.GONE, again.findViewById(R.id.btn_pass).getVisibility());
        assertTrue(SpeechSynthesizer.spoken.contains("访客访客乙请进校门"));
        // On the server, approval sets status 2 and refusal below sets -2.
        assertEquals(2, find("visitors", "idNumber", "V1").get("status").getAsInt());
        addVisitor("V22", 1);
        activity.showVisitorStatusDialog("V22");
        click(dialogWith(R.id.btn_refuse).getWindow().getDecorView(), R.id.btn_refuse);
        assertEquals("成功设置状态！", ShadowToast.getTextOfLatestToast());
        assertEquals("已拒绝", text(dialogWith(R.id.btn_refuse).getWindow().getDecorView(), R.id.tv_status));
        assertEquals(-2, find("visitors", "idNumber", "V22").get("status").getAsInt());
    }

    @Test
    public void approveAndRefuseErrorsKeepTheDialog() throws Exception {
        start();
        activity.showVisitorStatusDialog("110101199001011234"); // already visited (status 4)
        Dialog d = dialogWith(R.id.btn_refuse);
        click(d.getWindow().getDecorView(), R.id.btn_pass);
        assertEquals("保安申请通过失败！", ShadowToast.getTextOfLatestToast());
        click(d.getWindow().getDecorView(), R.id.btn_refuse);
        assertEquals("保安申请拒绝失败！", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
    }

    @Test
    public void withoutPermitNothingIsSent() throws Exception {
        server.state().getAsJsonObject("school").addProperty("visitorPermit", false);
        addVisitor("V1", 1);
        start();
        assertFalse(activity.getSecurityHasPermit());
        activity.showVisitorStatusDialog("V1");
        View v = dialogWith(R.id.btn_refuse).getWindow().getDecorView();
        // performClick still reaches a GONE view, so clicking btn_pass here checks that the
        // handler itself refuses without a permit and leaves the server status at 1.
        assertEquals(View.GONE, v.findViewById(R.id.btn_pass).getVisibility());
        click(v, R.id.btn_pass);
        assertEquals("当前学校没有操作权限！如需开通，请联系相关人员！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, find("visitors", "idNumber", "V1").get("status").getAsInt());
    }

    @Test
    public void moreDialogShowsTheTrackAndItsImages() throws Exception {
        start();
        // 101 is the same userid the pushed records use; the name shown comes from the seeded
        // data.
        activity.showMoreDialog(101);
        Dialog more = dialogWith(R.id.btn_record);
        View v = more.getWindow().getDecorView();
        assertEquals("张小明", text(v, R.id.tv_name));
        // The first row in the dialog's own list is used to open the big image for that track
        // entry.
        click(row(v, 0), R.id.iv_avatar);
        assertTrue(text(dialogWith(R.id.ll_exit).getWindow().getDecorView(), R.id.tv_content).startsWith("东门 进校   "));
        click(v, R.id.btn_exit);
        assertFalse(more.isShowing());
    }

    @Test
    public void lowBatteryTipShowsOnce() throws Exception {
        start();
        // Level 15 of scale 100 is 15 percent.
        Intent low = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 15).putExtra("scale", 100);
        activity.sendBroadcast(low);
        frames();
        Dialog tip = dialogWith(R.id.rl_exit);
        activity.sendBroadcast(low);
        frames();
        // dialogWith returns the newest matching dialog, so getting the same one back shows the
        // second low-battery broadcast did not show another tip.
        assertEquals(tip, dialogWith(R.id.rl_exit));
        click(tip.getWindow().getDecorView(), R.id.rl_exit);
        assertFalse(tip.isShowing());
    }
}
