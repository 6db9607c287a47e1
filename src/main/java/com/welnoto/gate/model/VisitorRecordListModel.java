/*
 * Wraps a list of VisitorRecordModel entries.
 */
package com.welnoto.gate.model;

import java.io.Serializable;
import java.util.List;

public class VisitorRecordListModel implements Serializable {

    public List<VisitorRecordModel> list;
}
