/*
 * One visit request: visitor identity, host, requested date and times, party size, status, refusal
 * reason, and the actual enter and leave times.
 */
package com.welnoto.gate.model;

import java.io.Serializable;

public class VisitorModel implements Serializable {

    /**
     * Status codes for the status field are 1, 2, 3, 4 and -2; no constant is defined for 0 or -1.
     */
    public static final int STATUS_NEED = 1;//需要
    public static final int STATUS_ING_NEED = 2;//处理中:需要
    public static final int STATUS_ING = 3;//处理中
    public static final int STATUS_VISITED = 4;//已出校
    public static final int STATUS_REFUSE = -2;//已拒绝

    public long id;//访客id

    public String name;//访客名字
    public String mobile;//访客的手机号
    public String idNumber;//请求的身份证
    public String avatar;//wx头像
    /**
     * tid, tName and tMobile describe the person being visited.
     */
    public long tid;//被访者id
    public String tName;//被访者name
    public String tMobile;//匹配的手机号码
    public String visitDate;//到访日期
    public String start;//请求开始时间
    public String stop;//请求结束时间
    public int amount;//访问人数
    public int status;//请求的状态
    public String desc;//拒绝的原因;
    public String enterTime;// 这个进校时间只是一个字符窜,不带秒
    public String leaveTime;// 这个出校时间只是一个字符窜,不带秒

    /**
     * Prints all sixteen fields, mobile and idNumber included.
     */
    @Override
    public String toString() {
        return "VisitorModel{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", mobile='" + mobile + '\'' +
                ", idNumber='" + idNumber + '\'' +
                ", avatar='" + avatar + '\'' +
                ", tid=" + tid +
                ", tName='" + tName + '\'' +
                ", tMobile='" + tMobile + '\'' +
                ", visitDate='" + visitDate + '\'' +
                ", start='" + start + '\'' +
                ", stop='" + stop + '\'' +
                ", amount=" + amount +
                ", status=" + status +
                ", desc='" + desc + '\'' +
                ", enterTime='" + enterTime + '\'' +
                ", leaveTime='" + leaveTime + '\'' +
                '}';
    }
}
