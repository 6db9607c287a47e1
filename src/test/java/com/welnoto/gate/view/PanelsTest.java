package com.welnoto.gate.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.welnoto.gate.R;
import com.welnoto.gate.model.ActionModel;
import com.welnoto.gate.model.CameraModel;
import com.welnoto.gate.model.UserInfoModel;
import com.welnoto.gate.platform.PlatformServer;
import com.welnoto.gate.util.HostHelper;
import com.welnoto.gate.view.alarm.AlarmView;
import com.welnoto.gate.view.attend.AttendView;
import com.welnoto.gate.view.camera.CameraView;
import com.welnoto.gate.view.cardsettings.CardSettingsView;
import com.welnoto.gate.view.wheel.NumericWheelAdapter;
import com.welnoto.gate.view.wheel.WheelView;

import net.ischool.isus.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.disposables.Disposable;

/** the panels of the home screen, each built as its XML tag builds it (onFinishInflate) */
@RunWith(RobolectricTestRunner.class)
public class PanelsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final List<Object> calls = new ArrayList<>();

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void layout(View v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
    }

    private static UserInfoModel user(long uid, String name) {
        UserInfoModel u = new UserInfoModel();
        u.uid = uid;
        u.username = name;
        u.image = "p" + uid + ".jpg";
        return u;
    }

    /** old records, then a live swipe on top; details, photo, "more" and row taps follow the current record */
    @Test
    public void alarmPanelShowsNewestRecord() {
        AlarmView view = new AlarmView(ctx) {{ onFinishInflate(); }};
        view.setGateSize(0);
        AlarmView.AlarmViewMoreListener listener = new AlarmView.AlarmViewMoreListener() {
            public void moreCallback(long uid) { calls.add(uid); }
            public void backFirst(RecyclerView recy) { }
            public void showBigImgDialog(ActionModel.ActionItem item, String time) { calls.add(item.image); }
        };
        List<UserInfoModel> all = new ArrayList<>(Arrays.asList(user(2, "李四"), user(1, "张三")));
        view.setAlarmData(all, listener);
        assertEquals("李四", text(view, R.id.tv_name));
        UserInfoModel swiped = user(3, "王五");
        swiped.message = "王五 进校";
        all.add(0, swiped);
        view.setAlarmData(all, swiped, listener);
        assertEquals("王五 进校", text(view, R.id.tv_msg));
        view.findViewById(R.id.img_photo).performClick();
        view.findViewById(R.id.ll_more).performClick();
        assertEquals(Arrays.asList("p3.jpg", 3L), calls);

        layout(view, 1100, 990);
        RecyclerView recycler = view.findViewById(R.id.recycler);
        assertEquals(3, recycler.getAdapter().getItemCount());
        recycler.getChildAt(2).findViewById(R.id.ll_alarm_item).performClick();
        assertEquals("张三", text(view, R.id.tv_name));
    }

    /** a swiped person and their track show; a direction tap goes to the host, cancel reverts it */
    @Test
    public void cardSettingsShowsPersonAndSendsDirection() {
        CardSettingsView view = new CardSettingsView(ctx) {{ onFinishInflate(); }};
        view.setSize(0);
        view.setCardSettingsListener((value, duration) -> calls.add(value));
        UserInfoModel u = user(1, "张小明");
        u.info = new UserInfoModel.UserInfo();
        u.info.self = "学生";
        view.setContentData(u, "0012345678");
        view.setData(Arrays.asList(new ActionModel.ActionItem()));
        assertEquals("张小明", text(view, R.id.tv_name));
        assertEquals("0012345678", text(view, R.id.tv_card_num));
        assertEquals("学生", text(view, R.id.tv_role));
        assertEquals(View.GONE, view.findViewById(R.id.content_emptyview).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.list_emptyView).getVisibility());

        view.findViewById(R.id.ll_out).performClick();
        assertEquals(Arrays.asList("exit"), calls);
        assertTrue(view.findViewById(R.id.ll_out).isSelected());
        view.handleCancle();
        assertTrue(view.findViewById(R.id.ll_in).isSelected());
    }

    /** cameras listed, the first plays, a tap picks another; no cameras shows the retry state */
    @Test
    public void cameraPanelListsCamerasAndRetries() {
        CameraView view = new CameraView(ctx) {{ onFinishInflate(); }};
        view.setmReloadListener(() -> calls.add("reload"));
        List<CameraModel> list = new ArrayList<>();
        for (String name : new String[]{"东门", "西门"}) {
            CameraModel c = new CameraModel();
            c.name = name;
            c.url = "http://127.0.0.1:8554/" + name;
            list.add(c);
        }
        view.setCameraDatas(0, list);
        assertEquals("东门", text(view, R.id.tv_area));
        layout(view, 640, 970);
        ((RecyclerView) view.findViewById(R.id.recycler)).getChildAt(1).findViewById(R.id.ll_camera_item).performClick();
        assertEquals("西门", text(view, R.id.tv_area));

        view.setCameraDatas(0, new ArrayList<CameraModel>());
        ListEmptyView empty = view.findViewById(R.id.emptyView);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(2, empty.getEmptyViewType());
        empty.performClick();
        assertEquals(Arrays.asList("reload"), calls);
        view.pauseDate();
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** the hour wheel: 24 wraps to 0, dragging down two rows goes back two hours */
    @Test
    public void wheelWrapsAndReportsCurrentItem() {
        WheelView wheel = new WheelView(ctx);
        wheel.setViewAdapter(new NumericWheelAdapter(ctx, 0, 23, "%02d"));
        wheel.setCyclic(true);
        wheel.addChangingListener((w, oldValue, newValue) -> calls.add(newValue));
        wheel.setCurrentItem(23);
        wheel.setCurrentItem(24);
        assertEquals(0, wheel.getCurrentItem());
        wheel.setVisibleItems(7);
        wheel.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        float row = wheel.getMeasuredHeight() / 7f;
        wheel.layout(0, 0, 200, wheel.getMeasuredHeight());
        touch(wheel, MotionEvent.ACTION_DOWN, 50, row);
        touch(wheel, MotionEvent.ACTION_MOVE, 50, row * 2);
        touch(wheel, MotionEvent.ACTION_MOVE, 50, row * 3);
        touch(wheel, MotionEvent.ACTION_UP, 50, row * 3);
        assertEquals(22, wheel.getCurrentItem());
        assertEquals(Arrays.asList(23, 0, 23, 22), calls);
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    private static void pick(ListView list, String name) throws Exception {
        waitFor(() -> list.getAdapter() != null && ((ArrayAdapter) list.getAdapter()).getPosition(name) >= 0);
        list.performItemClick(null, ((ArrayAdapter) list.getAdapter()).getPosition(name), 0);
    }

    /** class -> student -> photo -> "进校" -> commit reaches the platform server; a failed send is reported */
    @Test
    public void attendanceWalksToCommit() throws Exception {
        PlatformServer server = new PlatformServer("run/seed.json", 0);
        server.start();
        PreferenceManager.Companion.getInstance().setSchoolId("1001");
        HostHelper.setDomain("127.0.0.1:" + server.getPort());
        HostHelper.setProtocal("http");
        AttendView view = new AttendView(ctx) {{ onFinishInflate(); }};
        view.setListener(new AttendView.AttendViewListener() {
            public void startPicture() { }
            public void getPhotoPermission() { }
            public void attendViewShowLoading() { }
            public void attendViewDismissLoading() { }
            public void addAttendanceViewDisposable(Disposable d) { }
            public void showAttendanceViewResultDialog(boolean ok) { calls.add(ok); }
        });
        view.setAttendSize(0);
        ViewGroup frame = view.findViewById(R.id.layout_select_view);
        waitFor(() -> frame.getChildCount() > 0);
        ListView list = (ListView) ((ViewGroup) frame.getChildAt(0)).getChildAt(1);
        for (String name : new String[]{"小学", "一年级级", "1班", "张小明"}) {
            pick(list, name);
        }
        assertEquals("小学 一年级级 1班 张小明", text(view, R.id.tv_result));

        view.findViewById(R.id.btn_next).performClick();
        File photo = File.createTempFile("attend", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        view.setAttendanceFile(photo);
        view.findViewById(R.id.btn_enter).performClick();
        view.findViewById(R.id.btn_commit).performClick();
        waitFor(() -> calls.contains(true));
        JsonArray actions = server.state().getAsJsonArray("actions");
        assertEquals(101, actions.get(actions.size() - 1).getAsJsonObject().get("uid").getAsLong());
        assertEquals("进校门", actions.get(actions.size() - 1).getAsJsonObject().get("mtext").getAsString());

        server.stop();
        view.findViewById(R.id.btn_commit).performClick();
        waitFor(() -> calls.contains(false));
    }
}
