/*
 * A visit record summary; Gson fills end from the JSON key "stop", while start keeps its own name.
 */
package com.welnoto.gate.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VisitorRecordModel implements Serializable {

    public long id;
    public String name;
    public String mobile;
    public long tid;
    @SerializedName("stop")
    public String end;
    public String start;
    public String tName;
    public int amount;
    public int status;//访问状态
}
