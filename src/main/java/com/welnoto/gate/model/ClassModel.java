/*
 * One class: id, name, stage text and its numeric value, grade text and class number; toString
 * prints all six.
 */
package com.welnoto.gate.model;

import java.io.Serializable;

public class ClassModel implements Serializable {

    public long id;//classId
    public String name;
    public String degree;//学段
    /**
     * Numeric companion to the degree text.
     */
    public int degreeValue;
    public String nj;//年级
    public int bj;//班级

    @Override
    public String toString() {
        return "ClassModel{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", degree='" + degree + '\'' +
                ", degreeValue=" + degreeValue +
                ", nj='" + nj + '\'' +
                ", bj=" + bj +
                '}';
    }
}
