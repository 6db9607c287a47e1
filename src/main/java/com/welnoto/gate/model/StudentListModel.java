/*
 * Wraps a list of students, each with a user id, name and avatar.
 */
package com.welnoto.gate.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class StudentListModel implements Serializable {

    public static class StudentModel implements Serializable {
        public long uid;
        public String username;
        public String avatar;
    }

    /**
     * The key "list" matches the field name, so the annotation changes nothing.
     */
    @SerializedName("list")
    public List<StudentModel> list;
}
