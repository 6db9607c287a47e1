/*
 * Holds an IP address and a list of tunnel entries, each with id, name, type, direction and three
 * flags.
 */
package com.welnoto.gate.model;

import java.io.Serializable;
import java.util.List;

/**
 * 闸机信息模型,主要用来封装数据
 */
public class TunnelModel implements Serializable {

    public static class TunnelItem implements Serializable {
        /**
         * An int, like tunnel_id in GateInfoItem and UserInfoModel.
         */
        public int tunnel_id;
        public String name;
        public int type;
        public String direct;
        public boolean independent;// 是否独立的闸机
        public boolean hasGate;// 是否关联了闸机
        public boolean timebasedDirect;// 是否有时间方向

        /**
         * Prints all seven fields of the entry for logging.
         */
        @Override
        public String toString() {
            return "TunnelItem{" +
                    "tunnel_id=" + tunnel_id +
                    ", name='" + name + '\'' +
                    ", type=" + type +
                    ", direct='" + direct + '\'' +
                    ", independent=" + independent +
                    ", hasGate=" + hasGate +
                    ", timebasedDirect=" + timebasedDirect +
                    '}';
        }
    }

    public String ip;
    public List<TunnelItem> list;
}
