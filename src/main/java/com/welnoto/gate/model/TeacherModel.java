package com.welnoto.gate.model;

import java.io.Serializable;

public class TeacherModel implements Serializable {

    public long uid;
    public String username;
    public String avatar;

    /**
     * A separate type from com.welnoto.gate.model.ClassModel: the id is cid and bj is a String.
     */
    public static class ClassModel implements Serializable {
        public long cid;
        public String classname;
        public String nj;
        public String bj;
    }
}
