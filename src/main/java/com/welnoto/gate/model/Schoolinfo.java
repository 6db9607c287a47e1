/*
 * School name, numeric school id and this device's IP address.
 */
package com.welnoto.gate.model;

import java.io.Serializable;

public class Schoolinfo implements Serializable {

    public String schoolname;// schoolName
    public int schoolid;// 学校的id
    public String clientip;// 此设备ip
}
