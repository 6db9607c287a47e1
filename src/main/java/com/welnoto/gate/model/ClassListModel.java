/*
 * Wraps a list of ClassModel entries; Gson leaves it null if the key is absent.
 */
package com.welnoto.gate.model;

import java.io.Serializable;
import java.util.List;

public class ClassListModel implements Serializable {

    public List<ClassModel> list;
}
