/*
 * Plain holder of device settings such as token, servers, keys and addresses; unlike the other
 * models here, it does not implement Serializable.
 */
package com.welnoto.gate.model;

public class DeviceInfo {
    public String cmdb_id;
    public String type;
    public String schoolName;
    public String token;
    public String APIServer;
    public String QR;
    public String faceServerExt;
    public String faceServerInt;
    public String selfMkey;
    public String selfSKey;
    public String sid;
    public String protocal;
    public String selfLanIP;
    public String selfWanIp;
    public String syslog;
    public String comet;
}
