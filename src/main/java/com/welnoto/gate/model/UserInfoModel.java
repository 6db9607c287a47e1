/*
 * One recognized user's details: identity, images, welcome message, role, matched tunnel and a
 * nested status block with a gate id.
 */
package com.welnoto.gate.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class UserInfoModel implements Serializable {

    /**
     * Gson reads this from the JSON key "userid".
     */
    @SerializedName("userid")
    public long uid;// 用户id
    public int ts;// 时间戳
    public String username;// 姓名
    public String image;// 用户头像
    public String aux_image;// 监控摄像头截屏
    public String avatar;// 用户头像的地址
    public String message;// 欢迎信息
    public String time;//欢迎的时间
    public String role;// 角色
    /**
     * Read from the JSON key "role_name".
     */
    @SerializedName("role_name")
    public String roleName;// 角色的名字
    public String group;// 组别
    public int tunnel_id;// 所匹配的闸机的编号id
    public String contact;// 联系方式
    public UserInfo info;
    public boolean alert;
    public boolean isA;
    public boolean is_resident_student;//是否是住校生
    public Date sysTs;//刷卡返回的相应时间

    /**
     * Nested status block: a boolean status, a message, contact text and a self field, plus a
     * GateInfo that holds the gate id.
     */
    public static class UserInfo implements Serializable {
        public boolean status;
        public String message;
        public String contact; // 返回的是联系人
        public String self;

        public static class GateInfo implements Serializable {
            public long gateid;// 闸机id
        }

        public GateInfo info;
    }
}
