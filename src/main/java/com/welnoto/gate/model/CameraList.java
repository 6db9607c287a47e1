/*
 * Wraps a list of cameras; the list holds CameraModel objects, which carry the same id, name, url
 * and isSelected fields as the nested CameraItem.
 */
package com.welnoto.gate.model;

import java.io.Serializable;
import java.util.List;

public class CameraList implements Serializable {

    /**
     * 摄像头
     */
    public static class CameraItem implements Serializable {
        public int id;
        public String name;
        public String url;
        public boolean isSelected;

        @Override
        public String toString() {
            return "CameraItem{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", url='" + url + '\'' +
                    ", isSelected=" + isSelected +
                    '}';
        }
    }

    public List<CameraModel> list;
}
