/*
 * Five string keys, each naming an on/off setting for visitor login, departed users, guard,
 * lost-card and broadcast displays; LOSS_CARD_NOTIFY's value is "lostcard_notify".
 */
package com.welnoto.gate.config;

/**
 * IS User SchoolInfo:用于区分下面的学校人员信息是否开启
 */
public class ISUSInfoConfig {


    public static final String VISITOR_NOTIFY = "visitor_notify"; //表示访客是否可以登陆
    public static final String LEAVE_SCHOOL_USER = "leave_school_user";//表示离校用户是否允许登陆
    public static final String GUARD_NOTIFY = "guard_notify";//表示门卫信息显示
    public static final String LOSS_CARD_NOTIFY = "lostcard_notify";//表示挂失信息显示
    public static final String CONSOLE_NOTIFY = "console_notify";//表示信息播报显示

}
