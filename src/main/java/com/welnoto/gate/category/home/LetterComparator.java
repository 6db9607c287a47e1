/*
 * Orders teachers by the upper-cased first character that FirstLetterUtil gives for their
 * username. Two teachers with the same initial, or a null teacher on either side, compare as
 * equal.
 */
package com.welnoto.gate.category.home;

import com.nanchen.wavesidebar.FirstLetterUtil;
import com.welnoto.gate.model.TeacherModel;

import java.util.Comparator;

public class LetterComparator implements Comparator<TeacherModel> {

    @Override
    public int compare(TeacherModel teacherModel, TeacherModel teacherModel2) {
        if(teacherModel==null || teacherModel2==null){
            return 0;
        }
        String letter = FirstLetterUtil.getFirstLetter(teacherModel.username).substring(0,1).toUpperCase();
        String otherLetter = FirstLetterUtil.getFirstLetter(teacherModel2.username).substring(0,1).toUpperCase();
        return letter.compareTo(otherLetter);
    }
}
