/*
 * Holds a list of action entries, each with a user id, image, message text and timestamp; toString
 * prints all four fields for logging.
 */
package com.welnoto.gate.model;

import java.io.Serializable;
import java.util.List;

public class ActionModel implements Serializable {

    public static class ActionItem implements Serializable {
        public long uid;
        public String image;//avatar
        public String mtext;//message
        public long ts;//timestamp

        @Override
        public String toString() {
            return "ActionItem{" +
                    "uid=" + uid +
                    ", image='" + image + '\'' +
                    ", mtext='" + mtext + '\'' +
                    ", ts=" + ts +
                    '}';
        }
    }

    public List<ActionItem> list;
}
