package com.welnoto.gate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lzy.okgo.OkGo;
import com.welnoto.gate.model.ActionModel;
import com.welnoto.gate.model.CardModel;
import com.welnoto.gate.model.ClassModel;
import com.welnoto.gate.model.StudentListModel;
import com.welnoto.gate.model.TeacherModel;
import com.welnoto.gate.model.VisitorModel;
import com.welnoto.gate.model.VisitorRecordModel;
import com.welnoto.gate.platform.PlatformServer;
import com.welnoto.gate.util.HostHelper;

import net.ischool.isus.ISUS;
import net.ischool.isus.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.schedulers.Schedulers;

/** AppService against the platform server stand-in (run/seed.json), in-process */
@RunWith(RobolectricTestRunner.class)
public class AppServiceTest {

    private PlatformServer server;
    private final AppService api = AppService.getInstance();

    @Before
    public void setUp() throws IOException {
        // results are observed on the main thread; deliver them on the io thread so blockingFirst works
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        server = new PlatformServer("run/seed.json", 0);
        server.start();
        ISUS.Companion.init(RuntimeEnvironment.getApplication());
        PreferenceManager.Companion.getInstance().setSchoolId("1001");
        HostHelper.setDomain("127.0.0.1:" + server.getPort());
        HostHelper.setProtocal("http");
    }

    @After
    public void tearDown() {
        server.stop();
        RxAndroidPlugins.reset();
    }

    private static Throwable error(Observable<?> o) {
        return o.test().awaitDone(20, TimeUnit.SECONDS).assertNoValues().errors().get(0);
    }

    private static File pic(String content) throws IOException {
        File f = File.createTempFile("pic", ".jpg");
        Files.write(f.toPath(), content.getBytes());
        return f;
    }

    @Test
    public void tunnelsDirectionAndOpenGate() {
        assertEquals(3, api.consoleGetTunnels().blockingFirst().data.list.size());
        assertEquals(0, api.changeTunnelDirect(2, "exit").blockingFirst().code);
        assertEquals("exit", api.consoleGetTunnels().blockingFirst().data.list.get(1).direct);
        assertEquals("通道不存在：9", error(api.changeTunnelDirect(9, "exit")).getMessage());

        assertEquals(0, api.openGate(1, "entry").blockingFirst().code);
        assertEquals(1, server.state().getAsJsonArray("gateOpens").size());
        assertEquals("通道未关联闸机：北门通道", error(api.openGate(3, "entry")).getMessage());
    }

    @Test
    public void guardCard() {
        assertTrue(api.checkSecurityCard("D5D600BC614E").blockingFirst().security);
        assertFalse(api.checkSecurityCard("D5D612345678").blockingFirst().security);
        assertEquals("卡号不存在：D5D6AAAAAAAA", error(api.checkSecurityCard("D5D6AAAAAAAA")).getMessage());
    }

    @Test
    public void cardOwnerInfoTrackAndLeave() {
        CardModel card = api.getUidByCard("D5D612345678").blockingFirst();
        assertEquals("学生", api.getUserInfo(card.uid).blockingFirst().info.self);
        assertEquals(0, api.tunnel("event", "2", "exit", card.cardNum, "", card.uid + "", null).blockingFirst().code);
        List<ActionModel.ActionItem> track = api.getUserTrack(card.uid).blockingFirst();
        assertEquals("西门 出校", track.get(0).mtext);
        assertEquals(2, track.size());
        assertEquals("病假", api.leave(card.uid).blockingFirst().list.get(0).typeTxt);
        assertEquals("用户不存在：999", error(api.getUserInfo(999)).getMessage());
    }

    @Test
    public void attendanceActionIsRecordedWithItsPhoto() throws IOException {
        List<ClassModel> classes = api.getSchoolClassList("1001").blockingFirst();
        List<StudentListModel.StudentModel> students = api.getClassStudentListInfo(classes.get(0).id).blockingFirst();
        assertEquals("李小红", students.get(1).username);
        assertEquals(0, api.addActionAsync(students.get(1).uid, 1, classes.get(0).id, pic("photo")).blockingFirst().code);
        ActionModel.ActionItem item = api.getUserTrack(students.get(1).uid).blockingFirst().get(0);
        assertEquals("进校门", item.mtext);
        assertEquals("photo", OkGo.client.newCall(new okhttp3.Request.Builder().url(item.image).build()).execute().body().string());
    }

    @Test
    public void visitorRegisterStatusAllowRefuseAndRecords() throws IOException {
        assertEquals(0, api.getGuardVisitorPermit().blockingFirst().code);
        List<TeacherModel> teachers = api.getSchoolTeacherList(1, Integer.MAX_VALUE).blockingFirst();
        assertEquals(3, teachers.size());
        assertTrue(api.addResidentIdentificationCard("ID2", "访客乙", pic("id")).blockingFirst() > 0);
        String avatar = api.uploadVisitorAvatar(pic("face")).blockingFirst();
        api.setVisitorData("ID2", "访客乙", "136", avatar, teachers.get(1).uid,
                "2025-03-03 10:00:00", "2025-03-03 11:00:00", "2", null).blockingFirst();
        VisitorModel v = api.getVisitorData(-1, "ID2").blockingFirst().data;
        assertEquals(VisitorModel.STATUS_NEED, v.status);
        assertEquals("刘老师", v.tName);
        assertEquals(avatar, v.avatar);
        api.allowVisitorDone(-1, "ID2").blockingFirst();
        assertEquals(VisitorModel.STATUS_ING_NEED, api.getVisitorData(v.id, null).blockingFirst().data.status);
        api.refuseVisitorApply(v.id, null).blockingFirst();
        assertEquals(VisitorModel.STATUS_REFUSE, api.getVisitorData(v.id, null).blockingFirst().data.status);
        assertTrue(error(api.allowVisitorDone(-1, "ID2")).getMessage().startsWith("当前状态不能通过"));

        List<VisitorRecordModel> page1 = api.getSchoolVisitorList(1, 1).blockingFirst();
        assertEquals("访客乙", page1.get(0).name);
        assertEquals("访客甲", api.getSchoolVisitorList(2, 1).blockingFirst().get(0).name);
        assertTrue(api.getSchoolVisitorList(3, 1).blockingFirst().isEmpty());
    }

    @Test
    public void camerasAndUnreachableServer() throws IOException {
        assertEquals("http://127.0.0.1:8554/cam1", api.getCameraList().blockingFirst().get(0).url);
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        HostHelper.setDomain("127.0.0.1:" + port);
        assertTrue(error(api.getCameraList()) instanceof IOException);
    }
}
