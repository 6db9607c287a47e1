/*
 * Holds a total count and a list of gate entries; each entry carries the gate's settings plus the
 * users matched to it.
 */
package com.welnoto.gate.model;

import java.io.Serializable;
import java.util.List;

public class GateInfoModel implements Serializable {

    public static class GateInfoItem implements Serializable {
        public long id;
        public String name;
        public int type;
        public int status;
        public String direct;
        public boolean hasGate;
        public boolean independent;
        public boolean timebasedDirect;
        public int tunnel_id;
        public List<UserInfoModel> mUserInfoModels;//这是学生或者老师信息

        /**
         * Prints tunnel_id under the label "id", with status as the only other field, so the id
         * field does not appear.
         */
        @Override
        public String toString() {
            return "GateInfoItem{" +
                    "id=" + tunnel_id +
                    ", status=" + status +
                    '}';
        }
    }

    public int total;
    public List<GateInfoItem> items;
}
