package com.welnoto.gate.category.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.welnoto.gate.model.UserInfoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushRecordTest {

    /** a console_notify push's content, read as the receivers read it */
    @Test
    public void pushContentReadsIntoUserInfoModel() {
        String content = "{\"userid\":42,\"username\":\"张三\",\"role_name\":\"学生\",\"tunnel_id\":3,"
                + "\"message\":\"张三 进校\",\"alert\":true,\"ts\":1700000000}";
        UserInfoModel m = new Gson().fromJson(content, new UserInfoModelTypeToken().getType());
        assertEquals(42, m.uid);
        assertEquals("学生", m.roleName);
        assertEquals(3, m.tunnel_id);
        assertTrue(m.alert);
        assertEquals(1700000000, m.ts);
    }
}
