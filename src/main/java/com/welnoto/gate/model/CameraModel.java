/*
 * One camera's url, id, name and selection flag; toString prints all four.
 */
package com.welnoto.gate.model;

import java.io.Serializable;

public class CameraModel implements Serializable {

    public String url;
    public int id;
    public String name;
    /**
     * False until set.
     */
    public boolean isSelected;

    @Override
    public String toString() {
        return "CameraModel{" +
                "url='" + url + '\'' +
                ", id=" + id +
                ", name='" + name + '\'' +
                ", isSelected=" + isSelected +
                '}';
    }
}
