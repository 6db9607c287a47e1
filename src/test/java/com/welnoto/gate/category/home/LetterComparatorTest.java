/*
 * Sorts a mixed list of Chinese, Latin and digit-led teacher names with LetterComparator and
 * checks the resulting order as one comma-joined string.
 */
package com.welnoto.gate.category.home;

import static org.junit.Assert.assertEquals;

import com.welnoto.gate.model.TeacherModel;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LetterComparatorTest {

    /** the visitor form's teacher list, sorted by the first letters of Chinese and Latin names */
    @Test
    public void sortsTeachersByFirstLetter() {
        List<TeacherModel> teachers = new ArrayList<>();
        for (String name : new String[]{"张三", "王五", "li si", "安琪", "Bob", "1号"}) {
            TeacherModel t = new TeacherModel();
            t.username = name;
            teachers.add(t);
        }
        Collections.sort(teachers, new LetterComparator());
        StringBuilder names = new StringBuilder();
        for (TeacherModel t : teachers) {
            names.append(t.username).append(',');
        }
        // Expected order: the digit-led name first, then initials a, b, l, w, z, reading Chinese
        // names by their pinyin initial (安, 王, 张) and mixing them case-insensitively with Latin
        // names, so "Bob" falls between 安琪 and "li si".
        assertEquals("1号,安琪,Bob,li si,王五,张三,", names.toString());
    }
}
