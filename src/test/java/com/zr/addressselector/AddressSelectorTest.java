package com.zr.addressselector;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.ListView;

import com.zr.addressselector.listener.OnAddressSelectedListener;
import com.zr.addressselector.model.Class;
import com.zr.addressselector.model.Grade;
import com.zr.addressselector.model.SchoolType;
import com.zr.addressselector.model.Student;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** attendance entry: the host feeds each level; a tap on each reaches a student */
@RunWith(RobolectricTestRunner.class)
public class AddressSelectorTest implements OnAddressSelectedListener {
    AddressSelector selector = new AddressSelector(RuntimeEnvironment.getApplication());
    String result;

    @Override
    public void onProvinceSelected(SchoolType s) {
        Grade g = new Grade();
        g.nj_name = "3级";
        selector.setGrades(Arrays.asList(g));
    }

    @Override
    public void onCitySelected(Grade g) {
        Class c = new Class();
        c.bj_name = "2班";
        selector.setClasses(Arrays.asList(c));
    }

    @Override
    public void onCountySelected(Class c) {
        selector.setStudents(Arrays.asList(new Student(7, "李四"), new Student(8, "王五")));
    }

    @Override
    public void onAddressSelected(SchoolType s, Grade g, Class c, Student student) {
        result = s.degree + g.nj_name + c.bj_name + student.name + student.uid;
    }

    @Test
    public void walksToAStudent() {
        SchoolType school = new SchoolType();
        school.degree = "小学";
        selector.setSchoolTypes(Arrays.asList(school));
        selector.setOnAddressSelectedListener(this);
        ListView list = (ListView) ((ViewGroup) selector.getView()).getChildAt(1);
        for (int position : new int[]{0, 0, 0, 1}) {
            list.performItemClick(null, position, position);
        }
        assertEquals("小学3级2班王五8", result);
    }
}
