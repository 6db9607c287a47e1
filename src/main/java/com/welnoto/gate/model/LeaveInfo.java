/*
 * Holds a leave-time flag and a list of leave records with applicant, reviewer and period data.
 */
package com.welnoto.gate.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LeaveInfo implements Serializable {


    /**
     * Gson fills renamed fields from other JSON keys: leave_type_text to typeTxt, message to
     * apply_msg, user_type_text to userType, apply_time to applyTime, and perm_name, perm_avatar,
     * apply_name, apply_avatar to the reviewer and applicant fields.
     */
    public static class LeaveModel implements Serializable {
        public long start;
        public long stop;
        @SerializedName("leave_type_text")
        public String typeTxt;
        @SerializedName("message")
        public String apply_msg;
        public String name;
        @SerializedName("user_type_text")
        public String userType;
        public String avatar;
        public String uid;
        public int id;
        @SerializedName("apply_time")
        public long applyTime;
        public int status;
        public long perm_time;
        @SerializedName("perm_name")
        public String auditName;// 审核的人的名字
        @SerializedName("perm_avatar")
        public String auditAvatar;//审核人的头像
        @SerializedName("apply_name")
        public String applyName;//申请人的名字
        @SerializedName("apply_avatar")
        public String applyAvatar;//申请人的头像
    }

    public int isLeaveTime;
    public List<LeaveModel> list;
}
