package com.welnoto.gate.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.content.Context;

import com.welnoto.gate.base.adapter.CommonRecyclerAdapter;
import com.welnoto.gate.base.adapter.CommonRecyclerHolder;
import com.welnoto.gate.model.UserInfoModel;
import com.welnoto.gate.serialport.SerialPortListener;
import com.welnoto.gate.serialport.SerialPortUtil;
import com.welnoto.gate.util.ACache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BaseRulesTest {
    private static final String SIZE_KEY = "com.welnoto.gate.category.home.HomeActivity_SIZE_KEY";
    private static final String CACHE_KEY = "com.welnoto.gate.category.home.HomeActivity_CACHE_KEY";

    /** pushed records are cached as the home screens do and read back by a new ACache (next start); expired ones are gone */
    @Test
    public void cachedRecordsSurviveRestartUntilExpiry() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        UserInfoModel user = new UserInfoModel();
        user.username = "张三";
        ACache.get(context).put(SIZE_KEY, "1", 8640000);
        ACache.get(context).put(CACHE_KEY + 0, user, 8640000);
        ACache.get(context).put(CACHE_KEY + 1, user, 1);

        ACache restarted = ACache.get(context);
        assertEquals("1", restarted.getAsString(SIZE_KEY));
        assertEquals("张三", ((UserInfoModel) restarted.getAsObject(CACHE_KEY + 0)).username);
        Thread.sleep(1100);
        assertNull(restarted.getAsObject(CACHE_KEY + 1));
        assertNull(restarted.getAsString("never put"));
    }

    /** a gate's head list is given to its adapter, then a push adds the record to both (as the push receivers do) */
    @Test
    public void pushedRecordShowsOnce() {
        List<UserInfoModel> gateRecords = new ArrayList<>();
        gateRecords.add(new UserInfoModel());
        CommonRecyclerAdapter<UserInfoModel> headAdapter =
                new CommonRecyclerAdapter<UserInfoModel>(RuntimeEnvironment.getApplication(), null, 0) {
                    @Override
                    public void convert(CommonRecyclerHolder holder, UserInfoModel item) {
                    }
                };
        headAdapter.setData(gateRecords);

        UserInfoModel pushed = new UserInfoModel();
        gateRecords.add(0, pushed);
        headAdapter.insertData(0, pushed);

        assertEquals(2, headAdapter.getItemCount());
        assertSame(pushed, headAdapter.mData.get(0));
        headAdapter.setData(null);
        assertEquals(2, headAdapter.getItemCount());
    }

    /** the serial reader opens the device a setting names and hands each card number to its listener */
    @Test
    public void serialReaderHandsCardToListener() throws Exception {
        final LinkedBlockingQueue<String> cards = new LinkedBlockingQueue<>();
        SerialPortListener listener = new SerialPortListener() {
            @Override
            public void callBack(String data) {
                cards.add(data);
            }
        };
        System.setProperty("serialport.path", "/nonexistent/ttyS4");
        try {
            SerialPortUtil.getInstance(listener);
            fail("a missing device must not open");
        } catch (IOException expected) {
        }

        File device = File.createTempFile("ttyS", null);
        Files.write(device.toPath(), " 1A2B3C4D \r\n".getBytes());
        System.setProperty("serialport.path", device.getPath());
        SerialPortUtil.getInstance(listener);
        assertEquals("1A2B3C4D", cards.poll(5, TimeUnit.SECONDS));
        SerialPortUtil.removeListener(listener);
    }
}
