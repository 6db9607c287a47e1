/*
 * Exercises HomeActivity against a local PlatformServer seeded from run/seed.json, whose JSON
 * state the tests edit before a start and read afterwards to see what the app sent. setUp gives
 * the server a free port, points HostHelper and the shared PreferenceManager at it, grants
 * permissions and clears static state left by an earlier test; tearDown destroys the screen, stops
 * the server and undoes any RxJava scheduler hook. Each test opens the screen through start, acts
 * through broadcasts, clicks, key and touch events or reader hooks, and checks results with
 * waitFor, because replies arrive on other threads.
 */
package com.welnoto.gate.category.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.tts.client.SpeechSynthesizer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hdos.usbdevice.HdosUsbDeviceLib;
import com.hikvision.dmb.util.InfoUtilApi;
import com.hikvision.smarteyes.certface.Record;
import com.hikvision.smarteyes.smartdev.android.SoloFrMgr;
import com.sdt.Sdtapi;
import com.welnoto.gate.App;
import com.welnoto.gate.R;
import com.welnoto.gate.category.pin.revise.RevisePinActivity;
import com.welnoto.gate.category.presentation.JinPGPresentation;
import com.welnoto.gate.category.splash.SplashActivity;
import com.welnoto.gate.platform.PlatformServer;
import com.welnoto.gate.util.ACache;
import com.welnoto.gate.util.HostHelper;
import com.welnoto.gate.util.SharedPreferencesHelper;
import com.welnoto.gate.view.wheel.WheelView;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import skin.support.utils.SkinPreference;

/** HomeActivity (display models 1 and 3) against the platform server stand-in (run/seed.json) */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class HomeActivityTest {
    private final App app = (App) RuntimeEnvironment.getApplication();
    /**
     * A process-wide singleton, so every value the tests rely on is set again in setUp.
     */
    private final PreferenceManager pm = PreferenceManager.Companion.getInstance();
    private PlatformServer server;
    /**
     * The server's live state: changes made here are what the next request sees, and the app's
     * writes show up in it.
     */
    private JsonObject state;
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port, read back through getPort.
        server = new PlatformServer("run/seed.json", 0);
        server.start();
        state = server.state();
        HostHelper.setDomain("127.0.0.1:" + server.getPort());
        HostHelper.setProtocal("http");
        pm.setSchoolId("1001");
        pm.setSchoolName("示例实验小学");
        pm.setCReaderType(1);
        pm.setLockScreen(1);
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_SETTINGS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.CAMERA);
        // Speech is collected in a static list, so texts from an earlier test would otherwise
        // satisfy the spoken checks.
        SpeechSynthesizer.spoken.clear();
        Field paths = FileProvider.class.getDeclaredField("sCache"); // static: holds a former test's files dir
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        Field type = HomeActivity.class.getDeclaredField("mType"); // static: the panel a former test chose
        type.setAccessible(true);
        type.set(null, 0);
    }

    @After
    public void tearDown() {
        // The screen is torn down first, while the server still answers, and the server after it.
        stop();
        server.stop();
        // Removes the TestScheduler hook that secondScreen installs, so it can't reach the next
        // test.
        RxJavaPlugins.reset();
    }

    // ---- helpers

    private static void idle() {
        // Runs every task already queued on the main looper, including those posted by finished
        // background work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 300 rounds of one idle and a 50 ms sleep, about 15 s; the final assert fails if
        // the condition is still false.
        for (int i = 0; i < 300 && !done.call(); i++) {
            idle();
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    /**
     * Reads a private field of the current screen by reflection.
     */
    private Object get(String field) throws Exception {
        Field f = HomeActivity.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(home);
    }

    /** starts the screen and waits for speech, the permit and the gate board */
    private void start(String assist) throws Exception {
        // setup runs create, start and resume; "assist" is null for most tests and "3" for the
        // second-screen test.
        controller = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class).putExtra("assist", assist)).setup();
        home = controller.get();
        int gates = 0;
        // The board gets one column per tunnel marked independent, so that count is what start
        // waits for.
        for (int i = 0; i < state.getAsJsonArray("tunnels").size(); i++) {
            if (state.getAsJsonArray("tunnels").get(i).getAsJsonObject().get("independent").getAsBoolean()) gates++;
        }
        int n = gates;
        boolean permit = state.getAsJsonObject("school").get("visitorPermit").getAsBoolean();
        // Ready alone is not enough: the permit flag must match the school's setting and both the
        // adapter and the laid-out children must reach the column count.
        waitFor(() -> (boolean) get("isReady") && permit == (boolean) get("hasPermit")
                && gates().getChildCount() == n && gates().getAdapter().getItemCount() == n);
    }

    private void stop() {
        // Clearing the controller lets tearDown call stop again after a test already did.
        if (controller != null) controller.pause().stop().destroy();
        controller = null;
    }

    private RecyclerView gates() {
        return home.findViewById(R.id.recyclerView);
    }

    /** the people list of gate column i */
    private RecyclerView heads(int i) {
        // A column's own list has the same id as the board, so it is looked up inside the column
        // rather than from the screen.
        return gates().getChildAt(i).findViewById(R.id.recyclerView);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Idling after the click runs the work it posted before the test checks anything.
        idle();
    }

    private void click(int id) {
        click(home.getWindow().getDecorView(), id);
    }

    /** the newest showing dialog that holds a view with this id (its decor view) */
    private static View dialog(int id) throws Exception {
        // A one-element array, because the lambda can't assign a local variable.
        View[] found = new View[1];
        waitFor(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // Searched from the newest, skipping dialogs no longer showing, so a reopened dialog's
            // current window is the one returned.
            for (int i = shown.size() - 1; i >= 0 && found[0] == null; i--) {
                View root = shown.get(i).getWindow().getDecorView();
                if (shown.get(i).isShowing() && root.findViewById(id) != null) found[0] = root;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void toast(String prefix) throws Exception {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(prefix));
    }

    /**
     * The command broadcast carries type and content in a Bundle stored under "args".
     */
    private void push(String type, String content) {
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putString("content", content);
        app.sendBroadcast(new Intent("net.ischool.isus.command").putExtra("args", args));
        idle();
    }

    private static String record(long uid, String name, int tunnel, String message, boolean alert) {
        // Name and message are pasted into the JSON unescaped, so they must not contain quotes or
        // backslashes.
        return "{\"userid\":" + uid + ",\"username\":\"" + name + "\",\"tunnel_id\":" + tunnel + ",\"message\":\""
                + message + "\",\"alert\":" + alert + ",\"info\":{\"status\":true,\"self\":\"学生\",\"message\":\"\"}}";
    }

    private void visitor(long id, String name, String idNumber, int status) {
        // Every visitor gets the same teacher, time window and purpose; only id, name, ID number
        // and status differ.
        JsonObject v = JsonParser.parseString("{\"tid\":202,\"tName\":\"刘老师\",\"mobile\":\"136\",\"avatar\":\"\",\"amount\":1,"
                + "\"start\":\"2025-03-03 09:00:00\",\"stop\":\"2025-03-03 10:00:00\",\"desc\":\"送文件\"}").getAsJsonObject();
        v.addProperty("id", id);
        v.addProperty("name", name);
        v.addProperty("idNumber", idNumber);
        v.addProperty("status", status);
        state.getAsJsonArray("visitors").add(v);
    }

    private JsonObject lastAction() {
        JsonArray a = state.getAsJsonArray("actions");
        // The newest action the server recorded, such as a swipe's tunnel event or a
        // missed-attendance entry.
        return a.get(a.size() - 1).getAsJsonObject();
    }

    /** the camera app answers the capture takePicture asked for with a photo */
    private void takePhoto() throws Exception {
        waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult capture = shadowOf(home).getNextStartedActivityForResult();
        // The capture must use request code 1024.
        assertEquals(1024, capture.requestCode);
        Uri uri = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A two-byte file under the name from EXTRA_OUTPUT in the app's pictures folder, so the
        // app finds a photo when the result arrives.
        Files.write(new File(home.getExternalFilesDir(Environment.DIRECTORY_PICTURES), uri.getLastPathSegment()).toPath(), new byte[]{1, 2});
        shadowOf(home).receiveResult(capture.intent, Activity.RESULT_OK, null);
        idle();
    }

    /** a tap on the seek bar of gate column i at fraction x of its length, then release */
    private void slide(int i, float x) {
        View bar = gates().getChildAt(i).findViewById(R.id.seekBar_new);
        // x is a fraction of the bar's width: 0.75 on a 400 px bar taps at 300 px.
        float px = bar.getWidth() * x;
        // Down and up at the same point make a tap, not a drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, px, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, px, 5, 0));
        idle();
    }

    // ---- jobs

    /** independent tunnels become gate columns, the others make the alarm panel show; no tunnels: attendance panel */
    @Test
    public void gateBoardFromTunnels() throws Exception {
        start(null);
        // Columns follow the order of the seeded tunnels.
        assertEquals("东门(进校)", text(gates().getChildAt(0), R.id.tv_gate_name));
        assertEquals("西门(双向)", text(gates().getChildAt(1), R.id.tv_gate_name));
        assertEquals(View.VISIBLE, gates().getChildAt(1).findViewById(R.id.tv_status5_new).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.view_alarm).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.view_attend).getVisibility());
        assertEquals("示例实验小学", text(home.getWindow().getDecorView(), R.id.tv_schoolname));

        // The screen is stopped before the state changes, so the next start loads the empty tunnel
        // list.
        stop();
        state.add("tunnels", new JsonArray());
        start(null); // no gate column to wait for: wait for the answer to show the attendance panel
        waitFor(() -> home.findViewById(R.id.view_attend).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.view_alarm).getVisibility());
    }

    /** more columns than fit: scrolled, a gate column bound where a column without gate was shows its bar and buttons, its list one scroll listener */
    @Test
    public void gateColumnsRecycledByScrolling() throws Exception {
        JsonArray tunnels = new JsonArray();
        // Tunnels 1 to 3 have no gate; 4 to 24 have one.
        for (int i = 1; i <= 24; i++) {
            tunnels.add(JsonParser.parseString("{\"tunnel_id\":" + i + ",\"name\":\"门" + i + "\",\"direct\":\"duplex\",\"independent\":true,\"hasGate\":" + (i > 3) + "}"));
        }
        state.add("tunnels", tunnels);
        controller = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
        home = controller.get();
        // Opened without start, waiting only until all 24 columns are in the adapter and some are
        // laid out.
        waitFor(() -> gates().getAdapter().getItemCount() == 24 && gates().getChildCount() > 0);
        // Fifteen scrolls of 220 px move the board 3300 px, so column views first bound to
        // gate-less tunnels get bound again to gated ones.
        for (int i = 0; i < 15; i++) {
            gates().scrollBy(220, 0);
            idle();
        }
        // RecyclerView keeps its scroll listeners in a private list; exactly one per column list
        // shows that rebinding adds none.
        Field listeners = RecyclerView.class.getDeclaredField("mScrollListeners");
        listeners.setAccessible(true);
        for (int i = 0; i < gates().getChildCount(); i++) {
            View column = gates().getChildAt(i);
            assertEquals(View.VISIBLE, column.findViewById(R.id.rl_new).getVisibility());
            assertEquals(View.VISIBLE, column.findViewById(R.id.btn_pass).getVisibility());
            assertEquals(1, ((List<?>) listeners.get(column.findViewById(R.id.recyclerView))).size());
        }
    }

    /** the bar asks first: cancel keeps the direction, OK sends it; a failed send puts the bar back */
    @Test
    public void changeDirectionBySeekBar() throws Exception {
        start(null);
        // Sliding to the far end changes the column name at once, while the confirm dialog is
        // still waiting.
        slide(0, 1f);
        View confirm = dialog(R.id.ll_ok);
        assertEquals("东门(常闭)", text(gates().getChildAt(0), R.id.tv_gate_name));
        assertEquals("确定切换闸机状态吗？", text(confirm, R.id.tv_content));
        // Cancel must bring back the earlier direction.
        click(confirm, R.id.ll_cancel);
        assertEquals("东门(进校)", text(gates().getChildAt(0), R.id.tv_gate_name));

        slide(0, 0.75f);
        click(dialog(R.id.ll_ok), R.id.ll_ok);
        JsonObject east = state.getAsJsonArray("tunnels").get(0).getAsJsonObject();
        // The server changes its tunnel object in place when the request arrives, so this
        // reference sees it.
        waitFor(() -> "exit".equals(east.get("direct").getAsString()));
        assertEquals("东门(离校)", text(gates().getChildAt(0), R.id.tv_gate_name));

        // With the server gone the request fails, and the name keeps the last confirmed direction.
        server.stop();
        slide(0, 0f);
        click(dialog(R.id.ll_ok), R.id.ll_ok);
        toast("设置闸机状态失败！");
        assertEquals("东门(离校)", text(gates().getChildAt(0), R.id.tv_gate_name));
    }

    /** a gate opens once on a double tap only; a failed request says so */
    @Test
    public void openGateOnceByDoubleTap() throws Exception {
        start(null);
        // Two taps 400 ms apart don't make a double tap, so no open reaches the server.
        click(gates().getChildAt(0), R.id.btn_pass);
        Thread.sleep(400);
        click(gates().getChildAt(0), R.id.btn_pass);
        Thread.sleep(300);
        assertEquals(0, state.getAsJsonArray("gateOpens").size());
        // Two taps with no pause open the gate once, in the first column's entry direction.
        click(gates().getChildAt(0), R.id.btn_pass);
        click(gates().getChildAt(0), R.id.btn_pass);
        toast("东门闸机单次放行成功！方向：进校");
        assertEquals("entry", state.getAsJsonArray("gateOpens").get(0).getAsJsonObject().get("direct").getAsString());

        server.stop();
        // The second column's exit button, tapped twice with the server stopped.
        click(gates().getChildAt(1), R.id.btn_pass_out);
        click(gates().getChildAt(1), R.id.btn_pass_out);
        toast("闸机单次放行失败！");
    }

    /** pushes land in their gate column or the alarm panel, are spoken, cached, and come back at the next start */
    @Test
    public void consoleNotifyFillsListsSpeaksAndIsRestored() throws Exception {
        start(null);
        // Tunnel 1 belongs to the first column; the alert record on tunnel 3 lands in the alarm
        // panel instead.
        push("console_notify", record(101, "张小明", 1, "张小明 进校", false));
        waitFor(() -> heads(0).getChildCount() == 1);
        assertEquals("张小明", text(heads(0).getChildAt(0), R.id.tv_name));
        push("console_notify", record(102, "李小红", 3, "李小红 未请假出校", true));
        assertEquals("李小红", text(home.findViewById(R.id.view_alarm), R.id.tv_name));
        // Waiting for the later record's speech first gives the earlier one time to be spoken too.
        waitFor(() -> SpeechSynthesizer.spoken.contains("李小红 未请假出校"));
        assertTrue(SpeechSynthesizer.spoken.contains("张小明 进校"));
        click(R.id.btn_test); // a push without content is dropped
        assertEquals(1, heads(0).getAdapter().getItemCount());

        stop();
        // The stored size claims three records while only two were cached, so the restore has to
        // skip the absent one.
        ACache.get(app).put(HomeActivity.class.getName() + "_SIZE_KEY", "3", 100); // entry 2 is missing
        start(null);
        waitFor(() -> heads(0).getChildCount() == 1);
        assertEquals("张小明", text(heads(0).getChildAt(0), R.id.tv_name));
        assertEquals("李小红", text(home.findViewById(R.id.view_alarm), R.id.tv_name));
    }

    /** the voice dialog's switches decide which records are spoken */
    @Test
    public void voiceSwitches() throws Exception {
        start(null);
        click(R.id.btn_msc_control);
        View voice = dialog(R.id.switch_normal);
        // Switching off normal records is stored in shared preferences under config_switch_normal.
        click(voice, R.id.switch_normal);
        assertEquals(false, SharedPreferencesHelper.getInstance().getSharedPreference("config_switch_normal", true));
        push("console_notify", record(101, "张小明", 1, "张小明 进校", false));
        push("console_notify", record(102, "李小红", 1, "李小红 迟到", true));
        // The alert record is pushed after the normal one, so once it is spoken the normal one
        // would already have been.
        waitFor(() -> SpeechSynthesizer.spoken.contains("李小红 迟到"));
        assertFalse(SpeechSynthesizer.spoken.contains("张小明 进校"));
        click(voice, R.id.img_close);
        assertFalse(voice.isShown());
    }

    /** a visitor push shows the visitor's status; the guard lets in or refuses; no permit: no buttons */
    @Test
    public void visitorNotifyApproveAndRefuse() throws Exception {
        // After the seed's visitor these become entries 1 and 2 of the visitors array, as the
        // checks below address them.
        visitor(2, "访客乙", "ID-B", 1);
        visitor(3, "访客丙", "ID-C", 1);
        start(null);
        push("visitor_notify", "{\"idNumber\":\"ID-B\"}");
        View status = dialog(R.id.tv_status_tip);
        waitFor(() -> "访客乙".equals(text(status, R.id.tv_name)));
        assertEquals("待审核", text(status, R.id.tv_status));
        assertTrue(SpeechSynthesizer.spoken.contains("访客申请进校，请审核"));
        // Approving sets status 2 on the server and hides the approve button.
        click(status, R.id.btn_pass);
        waitFor(() -> SpeechSynthesizer.spoken.contains("访客访客乙请进校门"));
        assertEquals(2, state.getAsJsonArray("visitors").get(1).getAsJsonObject().get("status").getAsInt());
        assertEquals(View.GONE, dialog(R.id.tv_status_tip).findViewById(R.id.btn_pass).getVisibility());

        push("visitor_notify", "{\"idNumber\":\"ID-C\"}");
        View other = dialog(R.id.tv_status_tip);
        waitFor(() -> other.findViewById(R.id.btn_refuse).isShown());
        click(other, R.id.btn_refuse);
        waitFor(() -> SpeechSynthesizer.spoken.contains("访客申请已被拒绝"));
        assertEquals("已拒绝", text(dialog(R.id.tv_status_tip), R.id.tv_status));

        stop();
        // Without a visitor permit, start waits for hasPermit to be false and the status dialog
        // shows no buttons.
        state.getAsJsonObject("school").addProperty("visitorPermit", false);
        // The refused visitor is set back to pending so the next push shows it waiting.
        state.getAsJsonArray("visitors").get(2).getAsJsonObject().addProperty("status", 1);
        start(null);
        push("visitor_notify", "{\"idNumber\":\"ID-C\"}");
        View noPermit = dialog(R.id.tv_status_tip);
        waitFor(() -> "待审核".equals(text(noPermit, R.id.tv_status)));
        assertEquals(View.GONE, noPermit.findViewById(R.id.btn_pass).getVisibility());
        assertEquals(View.GONE, noPermit.findViewById(R.id.btn_refuse).getVisibility());
    }

    /** a lost card: dialog closing itself after 10 s, spoken, listed, and listed again after a restart */
    @Test
    public void lostCardNotify() throws Exception {
        start(null);
        click(R.id.btn_loss_card_record);
        // Before any push the record list is empty and shows its empty view.
        View empty = dialog(R.id.emptyView);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.emptyView).getVisibility());
        click(empty, R.id.btn_exit);

        push("lostcard_notify", "{\"cardNumber\":\"D5D687654321\",\"date\":\"2025-03-03 10:00\"}");
        View lost = dialog(R.id.tv_card_number);
        assertEquals("卡号：D5D687654321", text(lost, R.id.tv_card_number));
        waitFor(() -> SpeechSynthesizer.spoken.contains("该卡已挂失"));
        // The dialog closes by itself, well within waitFor's limit.
        waitFor(() -> !lost.isShown());

        stop();
        // A fresh screen must still know the card reported before the restart.
        start(null);
        waitFor(() -> ((List<?>) get("mLossCardModels")).size() == 1); // read back from the cache in the background
        click(R.id.btn_loss_card_record);
        RecyclerView list = dialog(R.id.emptyView).findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("D5D687654321", text(list.getChildAt(0), R.id.tv_card_number));
    }

    /** keyboard-wedge card -> owner's detail with track, big image, leave list and detail, attendance */
    @Test
    public void cardLookup() throws Exception {
        start(null);
        click(R.id.btn_swing_card);
        View prompt = dialog(R.id.tv_desc);
        assertEquals("请刷学生卡！", text(prompt, R.id.tv_desc));
        type(prompt, "305419896"); // D5D612345678
        View detail = dialog(R.id.ll_leave);
        waitFor(() -> "张小明".equals(text(detail, R.id.tv_name)));
        assertEquals("学生", text(detail, R.id.tv_self));
        RecyclerView track = detail.findViewById(R.id.recyclerView);
        waitFor(() -> track.getChildCount() == 1);
        // Tapping the photo of the track entry opens the big picture with place and direction
        // text.
        click(track.getChildAt(0), R.id.iv_avatar);
        View big = dialog(R.id.ll_exit);
        assertTrue(text(big, R.id.tv_content).startsWith("东门 进校"));
        click(big, R.id.ll_exit);

        click(detail, R.id.ll_leave);
        View leaves = dialog(R.id.tv_tips);
        waitFor(() -> "张小明的请假情况".equals(text(leaves, R.id.tv_tips)));
        RecyclerView rows = leaves.findViewById(R.id.recyclerView);
        waitFor(() -> rows.getChildCount() == 1);
        click(rows.getChildAt(0), R.id.rl_item);
        View leave = dialog(R.id.audit_status);
        assertEquals("病假", text(leave, R.id.type));
        assertEquals("审批通过", text(leave, R.id.tv_status));
        click(leave, R.id.btn_exit);
        click(leaves, R.id.btn_exit);

        // Attendance opens at step 2 for the card's owner and asks the camera app for a photo
        // right away.
        click(detail, R.id.ll_attend);
        assertEquals(View.VISIBLE, dialog(R.id.layout_step2).findViewById(R.id.layout_step2).getVisibility());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(home).getNextStartedActivityForResult().intent.getAction());
    }

    private void type(View root, String digits) {
        View et = root.findViewById(R.id.et_ic_content);
        // Each digit becomes its key code and the final newline becomes Enter, which submits the
        // card; only digits are handled.
        for (char c : (digits + "\n").toCharArray()) {
            // For example '7' gives KEYCODE_0 + 7, which is KEYCODE_7.
            int code = c == '\n' ? KeyEvent.KEYCODE_ENTER : KeyEvent.KEYCODE_0 + c - '0';
            et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        idle();
    }

    /** a card nobody owns, and one the platform doesn't know */
    @Test
    public void cardLookupErrors() throws Exception {
        start(null);
        click(R.id.btn_swing_card);
        type(dialog(R.id.tv_desc), "4294901760"); // D5D6FFFF0000, uid 0
        toast("未找到卡号对应的用户ID，卡号：D5D6FFFF0000");
        click(R.id.btn_swing_card);
        type(dialog(R.id.tv_desc), "1");
        toast("通过卡号获取学生UID失败：卡号不存在：D5D600000001");
    }

    /** type 9 reader, card settings panel: swipe direction (cancel keeps it, OK sets it), the owner, the tunnel event and track; then back to cameras */
    @Test
    public void cardSettingsPanel() throws Exception {
        // Reader type 9 with tunnel 2 makes the card settings panel show.
        pm.setCReaderType(9);
        pm.setTunnelId(2);
        start(null);
        View settings = home.findViewById(R.id.view_card_settings);
        assertEquals(View.VISIBLE, settings.getVisibility());
        assertEquals("进出刷卡通道设置", text(home.findViewById(R.id.btn_title), R.id.tv_title));
        click(settings, R.id.ll_out);
        // Cancel leaves the entry side selected.
        click(dialog(R.id.ll_cancel), R.id.ll_cancel);
        assertTrue(settings.findViewById(R.id.ll_in).isSelected());
        click(settings, R.id.ll_out);
        click(dialog(R.id.ll_ok), R.id.ll_ok);
        assertTrue(settings.findViewById(R.id.ll_out).isSelected());

        // Cards reach the app through the reader library's presentCard hook, prefixed "IC:".
        InfoUtilApi.presentCard("IC:305419896");
        waitFor(() -> "张小明".equals(text(settings, R.id.tv_name)));
        assertEquals("D5D612345678", text(settings, R.id.tv_card_num));
        // The swipe is sent as a tunnel event, and the server's newest action carries its text.
        waitFor(() -> "西门 出校".equals(lastAction().get("mtext").getAsString()));
        RecyclerView track = settings.findViewById(R.id.recycler);
        // The owner's track then holds two entries.
        waitFor(() -> track.getAdapter().getItemCount() == 2);

        InfoUtilApi.presentCard("IC:4294901760");
        toast("未找到卡号对应的用户ID");

        // The title opens a popup whose camera entry swaps the panel back.
        click(R.id.btn_title);
        View pop = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("摄像头", text(pop, R.id.tv_title));
        click(pop, R.id.rl_content);
        assertEquals(View.GONE, settings.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.view_camera).getVisibility());
    }

    /** type 2 reader, card settings panel: reading goes on after a card the platform doesn't know and after a failed tunnel event */
    @Test
    public void cardSettingsReadsOnAfterFailures() throws Exception {
        pm.setCReaderType(2);
        pm.setTunnelId(9); // a tunnel the platform doesn't know: the tunnel event fails
        start(null);
        View settings = home.findViewById(R.id.view_card_settings);
        // Each card waits for its own outcome, so the later names prove reading went on after each
        // failure.
        hdosCard("01000000", () -> "通过卡号获取学生UID失败：卡号不存在：D5D600000001".equals(ShadowToast.getTextOfLatestToast()));
        hdosCard("78563412", () -> "张小明".equals(text(settings, R.id.tv_name))); // D5D612345678
        hdosCard("21436587", () -> "李小红".equals(text(settings, R.id.tv_name))); // D5D687654321
    }

    /** a card (serial as the HDOS reader gives it) lies on the reader, which polls every second, until done */
    private static void hdosCard(String serial, Callable<Boolean> done) throws Exception {
        // The serial stays on the reader, as bytes, until the next presentCard.
        HdosUsbDeviceLib.presentCard(serial.getBytes());
        waitFor(() -> {
            // Each poll round advances the main looper by one second, one reader poll per round.
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            return done.call();
        });
    }

    /** cameras fill the panel (retry after a failed load) and the picker dialog */
    @Test
    public void cameraPanelAndPicker() throws Exception {
        // Without cameras the first load fails and shows the empty view; a tap on it reloads once
        // they are back.
        JsonArray cameras = state.remove("cameras").getAsJsonArray();
        start(null);
        View panel = home.findViewById(R.id.view_camera);
        waitFor(() -> panel.findViewById(R.id.emptyView).isShown());
        state.add("cameras", cameras);
        click(panel, R.id.emptyView);
        waitFor(() -> "东门摄像头".equals(text(panel, R.id.tv_area)));

        click(R.id.btn_camera);
        View picker = dialog(R.id.video);
        assertEquals("东门摄像头", text(picker, R.id.tv_area));
    }

    /** a camera without url: a tap on it covers the video and plays nothing */
    @Test
    public void cameraWithoutUrl() throws Exception {
        // The new camera has only an id and a name; it becomes the third row after the two seeded
        // ones.
        state.getAsJsonArray("cameras").add(JsonParser.parseString("{\"id\":3,\"name\":\"操场摄像头\"}"));
        start(null);
        View panel = home.findViewById(R.id.view_camera);
        RecyclerView rows = panel.findViewById(R.id.recycler);
        waitFor(() -> rows.getChildCount() == 3);
        click(rows.getChildAt(2), R.id.ll_camera_item);
        toast("选择了操场摄像头区域监控！");
        assertEquals(View.VISIBLE, panel.findViewById(R.id.rl_camera_bg).getVisibility());
        assertEquals("操场摄像头", text(panel, R.id.tv_area));
    }

    /** missed attendance: class -> student -> photo -> in -> commit -> result; a failed class list closes it */
    @Test
    public void missedAttendance() throws Exception {
        start(null);
        click(R.id.btn_attendance);
        View d = dialog(R.id.layout_select_view);
        ViewGroup selector = d.findViewById(R.id.layout_select_view);
        waitFor(() -> selector.getChildCount() > 0);
        ListView list = (ListView) ((ViewGroup) selector.getChildAt(0)).getChildAt(1); // the selector's list under its tabs
        // Each tap loads the next level into the same list, so each name is waited for before it
        // is tapped.
        for (String name : new String[]{"小学", "1级", "1班", "李小红"}) {
            waitFor(() -> indexOf(list, name) >= 0);
            list.performItemClick(null, indexOf(list, name), 0);
        }
        assertEquals("小学 1级 1班 李小红", text(d, R.id.tv_result));
        click(d, R.id.btn_next);
        takePhoto();
        // Commit without an attendance type is refused with a toast; the enter button then picks
        // in.
        click(d, R.id.btn_commit);
        toast("请选选择考勤类型！");
        click(d, R.id.btn_enter);
        click(d, R.id.btn_commit);
        // The result dialog shows once the commit is stored.
        dialog(R.id.btn_close);
        // The stored action belongs to uid 102, the student picked above.
        assertEquals(102, lastAction().get("uid").getAsLong());
        assertEquals("进校门", lastAction().get("mtext").getAsString());

        // With the server stopped the class list can't load, and only the toast is checked.
        server.stop();
        click(R.id.btn_attendance);
        toast("获取班级列表失败！");
    }

    /** six gates: the attendance panel takes its narrowest size, and step 2 opens compact for the picked student */
    @Test
    public void attendPanelForSixGates() throws Exception {
        JsonArray tunnels = new JsonArray();
        // Six independent gated entry tunnels make six columns.
        for (int i = 1; i <= 6; i++) {
            tunnels.add(JsonParser.parseString("{\"tunnel_id\":" + i + ",\"name\":\"门" + i + "\",\"type\":1,\"direct\":\"entry\",\"independent\":true,\"hasGate\":true,\"timebasedDirect\":false}"));
        }
        state.add("tunnels", tunnels);
        start(null);
        View attend = home.findViewById(R.id.view_attend);
        ViewGroup selector = attend.findViewById(R.id.layout_select_view);
        waitFor(() -> selector.getChildCount() > 0);
        ListView list = (ListView) ((ViewGroup) selector.getChildAt(0)).getChildAt(1);
        for (String name : new String[]{"小学", "1级", "1班", "李小红"}) {
            waitFor(() -> indexOf(list, name) >= 0);
            list.performItemClick(null, indexOf(list, name), 0);
        }
        click(attend, R.id.btn_next);
        // These are the sizes step 2 takes when six columns share the screen.
        waitFor(() -> attend.findViewById(R.id.iv_avatar).getWidth() == 200);
        assertEquals(10, attend.findViewById(R.id.layout_content2).getLeft());
    }

    private static int indexOf(ListView list, String name) {
        // Returns -1 while the list has no adapter or lacks the name, which keeps waitFor polling.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) return i;
        }
        return -1;
    }

    /** type 9 ID card -> form, teacher picker with letter bar, time wheels -> upload -> register -> status; a card without photo */
    @Test
    public void visitorRegistration() throws Exception {
        for (int i = 0; i < 10; i++) {
            // Ten more teachers make the picker list long enough to scroll.
            state.getAsJsonArray("teachers").add(JsonParser.parseString("{\"uid\":" + (210 + i) + ",\"username\":\"张老师" + i + "\"}"));
        }
        pm.setCReaderType(9);
        start(null);
        click(R.id.btn_visitor);
        assertEquals("请刷身份证！", text(dialog(R.id.tv_desc), R.id.tv_desc));
        // The reader library's presentIdCard hook hands over a 102 × 126 pixel photo, a name and
        // an ID number.
        SoloFrMgr.presentIdCard(new Record(Bitmap.createBitmap(102, 126, Bitmap.Config.ARGB_8888), "访客丁", "ID-D"));
        View form = dialog(R.id.ll_select);
        assertEquals("访客姓名：访客丁", text(form, R.id.tv_name));
        // Commit is refused while no teacher has been chosen.
        click(form, R.id.btn_commit);
        toast("请选择受访问的人员！");

        click(form, R.id.ll_select);
        View pick = dialog(R.id.wave_side_bar);
        RecyclerView teachers = pick.findViewById(R.id.recyclerView);
        waitFor(() -> teachers.getChildCount() > 3);
        View bar = pick.findViewById(R.id.wave_side_bar);
        // A touch at 25.5/27 of the bar's height, the middle of its 26th of 27 equal bands, must
        // scroll the list so item 2 is first.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 25.5f / 27, 0));
        waitFor(() -> ((LinearLayoutManager) teachers.getLayoutManager()).findFirstVisibleItemPosition() == 2);
        // Back at the top, the second row holds the teacher the test picks.
        teachers.scrollToPosition(0);
        waitFor(() -> teachers.getChildAt(1) != null && "刘老师".equals(text(teachers.getChildAt(1), R.id.tv_contact_name)));
        teachers.getChildAt(1).performClick();
        click(pick, R.id.btn_ok);
        assertEquals("刘老师", text(form, R.id.tv_select));

        pickTime(form, R.id.edit_time_start, 8);
        pickTime(form, R.id.edit_time_end, 22);
        // The end time shows the hour set on its wheel.
        assertTrue(text(form, R.id.edit_time_end).startsWith("22:"));
        ((TextView) form.findViewById(R.id.edit_phone)).setText("13600000004");
        ((TextView) form.findViewById(R.id.edit_person_num)).setText("2");
        click(form, R.id.btn_commit);
        View status = dialog(R.id.tv_status_tip);
        waitFor(() -> "访客丁".equals(text(status, R.id.tv_name)));
        assertEquals("刘老师", text(status, R.id.tv_interviewee));
        JsonArray visitors = state.getAsJsonArray("visitors");
        JsonObject added = visitors.get(visitors.size() - 1).getAsJsonObject();
        assertEquals("ID-D", added.get("idNumber").getAsString());
        assertEquals(2, added.get("amount").getAsInt());
        // Registering also adds one resident record on the server.
        assertEquals(1, state.getAsJsonArray("residents").size());

        click(R.id.btn_visitor);
        // A card without a photo asks for one, and commit stays refused until a photo is taken.
        SoloFrMgr.presentIdCard(new Record(null, "访客戊", "ID-E"));
        View noPhoto = dialog(R.id.ll_select);
        toast("获取身份证照片失败了，请重试！");
        click(noPhoto, R.id.btn_commit);
        toast("请拍照上传图片！");
        click(noPhoto, R.id.iv_avatar);
        takePhoto();
        // Once the photo arrives its placeholder text is hidden.
        assertEquals(View.GONE, noPhoto.findViewById(R.id.tv_avatar).getVisibility());
        click(noPhoto, R.id.btn_commit);
        toast("请选择受访问的人员！");
    }

    /**
     * Sets the hour wheel straight to the given index, without any touch, then confirms the
     * dialog.
     */
    private void pickTime(View form, int field, int hour) throws Exception {
        click(form, field);
        View wheels = dialog(R.id.wheel_hour);
        ((WheelView) wheels.findViewById(R.id.wheel_hour)).setCurrentItem(hour);
        click(wheels, R.id.btn_ok);
    }

    /** type 2 reader: an ID card on the SDT reader (name at byte 0, number at 122, UTF-16LE) -> form with its name and number */
    @Test
    public void visitorRegistrationBySdtIdCard() throws Exception {
        pm.setCReaderType(2);
        start(null);
        click(R.id.btn_visitor);
        // The other two arguments are an empty 1024-byte buffer and null.
        Sdtapi.presentCard(String.format("%-61s%s", "访客己", "110101199001011234").getBytes(StandardCharsets.UTF_16LE), new byte[1024], null);
        View form = dialog(R.id.ll_select);
        assertEquals("访客姓名：访客己", text(form, R.id.tv_name));
        assertEquals("身份证号：110101199001011234", text(form, R.id.tv_id_num));
    }

    /** records page by 10 with bounds; a row opens its detail, where the guard approves or refuses */
    @Test
    public void visitorRecords() throws Exception {
        // Visitors 2 to 12; 11 and 12 are pending, the rest have status 4. With the seed's visitor
        // that is 12 records: 10 on the first page and 2 on the second.
        for (int i = 2; i <= 12; i++) visitor(i, "访客" + i, "ID" + i, i >= 11 ? 1 : 4);
        start(null);
        click(R.id.btn_visitor_record);
        View records = dialog(R.id.btn_before);
        RecyclerView rows = records.findViewById(R.id.recyclerView);
        waitFor(() -> rows.getAdapter().getItemCount() == 10 && rows.getChildCount() > 0);
        // The newest id comes first.
        assertEquals("访客12", text(rows.getChildAt(0), R.id.tv_name));
        assertEquals("待审批", text(rows.getChildAt(0), R.id.tv_status));
        click(records, R.id.btn_next);
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        click(records, R.id.btn_next);
        toast("当前已经是最后一页啦！");
        click(records, R.id.btn_before);
        waitFor(() -> rows.getAdapter().getItemCount() == 10);
        click(records, R.id.btn_before);
        toast("当前已经是第一页了！");

        waitFor(() -> rows.getChildCount() > 1);
        click(rows.getChildAt(0), R.id.rootLayout);
        // Opening a row closes the record list.
        assertFalse(records.isShown());
        View detail = dialog(R.id.check_time_in);
        waitFor(() -> "访客12".equals(text(detail, R.id.tv_name)));
        click(detail, R.id.btn_pass);
        // Index 11 is visitor 12, after the seed's visitor at 0 and visitors 2 to 11.
        JsonObject v12 = state.getAsJsonArray("visitors").get(11).getAsJsonObject();
        waitFor(() -> v12.get("status").getAsInt() == 2 && !detail.isShown());

        click(R.id.btn_visitor_record);
        RecyclerView again = dialog(R.id.btn_before).findViewById(R.id.recyclerView);
        waitFor(() -> again.getChildCount() > 1);
        // After the approval the reopened list has visitor 11 in its second row.
        click(again.getChildAt(1), R.id.rootLayout);
        View other = dialog(R.id.check_time_in);
        waitFor(() -> "访客11".equals(text(other, R.id.tv_name)));
        click(other, R.id.btn_refuse);
        JsonObject v11 = state.getAsJsonArray("visitors").get(10).getAsJsonObject();
        // Refusing sets status -2 on the server.
        waitFor(() -> v11.get("status").getAsInt() == -2);
    }

    /** white and night skin from the skin dialog */
    @Test
    public void skinDialog() throws Exception {
        start(null);
        click(R.id.btn_skin);
        View dlg = dialog(R.id.ll_skin);
        // Night is the starting skin, so its tip shows.
        assertEquals(View.VISIBLE, dlg.findViewById(R.id.tv_current_tips_night).getVisibility());
        click(dlg, R.id.ll_white);
        // ll_skin applies the choice and closes the dialog.
        click(dlg, R.id.ll_skin);
        assertEquals("white", SkinPreference.getInstance().getSkinName());
        assertEquals(colors(R.color.main_bg_white, R.color.main_title_bg_white, R.color.text_color_white), skinColors());
        assertFalse(dlg.isShown());
        stop();
        // The white skin survives a restart.
        start(null);
        assertEquals(colors(R.color.main_bg_white, R.color.main_title_bg_white, R.color.text_color_white), skinColors());
        click(R.id.btn_skin);
        View again = dialog(R.id.ll_skin);
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_current_tips_white).getVisibility());
        click(again, R.id.ll_night);
        click(again, R.id.ll_skin);
        assertEquals("", SkinPreference.getInstance().getSkinName());
        assertEquals(colors(R.color.main_bg, R.color.main_title_bg, R.color.text_color), skinColors());
    }

    private String colors(int background, int titleBar, int text) {
        // Joined as background, title bar, text so the three colours compare in one assert.
        return app.getColor(background) + "," + app.getColor(titleBar) + "," + app.getColor(text);
    }

    /** the screen's background, its title bar's and the skin button's text colour */
    private String skinColors() {
        // The screen's background is on the content view's first child.
        View root = ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        View titleBar = ((ViewGroup) home.findViewById(R.id.title_view)).getChildAt(0);
        return ((ColorDrawable) root.getBackground()).getColor() + "," + ((ColorDrawable) titleBar.getBackground()).getColor()
                + "," + ((TextView) home.findViewById(R.id.btn_skin)).getCurrentTextColor();
    }

    /** the title says so when the network goes */
    @Test
    public void networkStateText() throws Exception {
        start(null);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, then the connectivity broadcast the screen listens for.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_center).getVisibility());
    }

    /** a gate list scrolled away goes back to the newest record after 10 s without action */
    @Test
    public void idleScrollBack() throws Exception {
        start(null);
        // Twenty records make the first column's list long enough to scroll.
        for (int i = 0; i < 20; i++) push("console_notify", record(101, "张小明" + i, 1, "进校", false));
        RecyclerView list = heads(0);
        LinearLayoutManager lm = (LinearLayoutManager) list.getLayoutManager();
        list.smoothScrollToPosition(19);
        // First wait for the list to leave the top, then for it to come back by itself.
        waitFor(() -> lm.findFirstVisibleItemPosition() > 0);
        waitFor(() -> lm.findFirstVisibleItemPosition() == 0);
    }

    /** lock goes back to the splash (PIN) screen; change PIN opens its screen */
    @Test
    public void lockAndChangePin() throws Exception {
        start(null);
        click(R.id.btn_locked);
        // Locking starts the splash screen and stores 1 under config_first_code.
        assertEquals(SplashActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, SharedPreferencesHelper.getInstance().getSharedPreference("config_first_code", 0));
        click(R.id.btn_reset_pin);
        assertEquals(RevisePinActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** model 3: the second screen shows the school, the records and a clock, and locks after 180 s idle */
    @Test
    public void secondScreen() throws Exception {
        // A TestScheduler replaces the computation scheduler so the 180 s pass without waiting;
        // tearDown resets it.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        // An extra display for the presentation to show on.
        ShadowDisplayManager.addDisplay("w800dp-h600dp");
        start("3");
        JinPGPresentation second = null;
        // The second screen is the JinPGPresentation among the shown dialogs.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof JinPGPresentation) second = (JinPGPresentation) d;
        View screen = second.getWindow().getDecorView();
        assertEquals("示例实验小学", text(screen, R.id.tv_schoolname));
        assertEquals("示例实验小学欢迎您", text(screen, R.id.tv_bottom));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_clock).getVisibility());
        push("console_notify", record(102, "李小红", 3, "李小红 进校", false));
        assertEquals("李小红", text(screen, R.id.tv_name));

        clock.advanceTimeBy(180, TimeUnit.SECONDS);
        idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_lock_screen).getVisibility());
        // A touch on the main screen clears the lock on the second screen.
        home.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.GONE, screen.findViewById(R.id.rl_lock_screen).getVisibility());
    }
}
