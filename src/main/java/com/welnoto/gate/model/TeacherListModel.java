/*
 * Wraps a list of TeacherModel entries, each with uid, name and avatar.
 */
package com.welnoto.gate.model;

import java.io.Serializable;
import java.util.List;

public class TeacherListModel implements Serializable {

    public List<TeacherModel> list;
}
