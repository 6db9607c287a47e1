/*
 * Keeps one list and one choice per level in arrays indexed 0 to 3, plus the level the list is
 * showing. Each setter calls setItems, which replaces that level's list, drops the lists below it
 * and clears the choices from that level down, then shows it. A list tap stores the choice the
 * same way and calls the listener method for that level. At the last level, the listener gets all
 * four choices.
 */
package com.zr.addressselector;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zr.addressselector.listener.OnAddressSelectedListener;
import com.zr.addressselector.model.Class;
import com.zr.addressselector.model.Grade;
import com.zr.addressselector.model.SchoolType;
import com.zr.addressselector.model.Student;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the school fork of AddressSelector: a
 * view that walks school type -> grade -> class -> student. A row of tabs shows the choices made
 * (a tap goes back to that level); the list shows the current level. The host feeds each next
 * level from the listener's callbacks.
 */
public class AddressSelector {

    private static final int LEVELS = 4;

    private final Context mContext;
    private final LinearLayout mView;
    private final TextView[] mTabs = new TextView[LEVELS];
    private final ListView mListView;
    private final List<?>[] mItems = new List<?>[LEVELS];
    private final Object[] mSelected = new Object[LEVELS];
    private int mLevel;
    private OnAddressSelectedListener mListener;

    public AddressSelector(Context context) {
        mContext = context;
        mView = new LinearLayout(context);
        mView.setOrientation(LinearLayout.VERTICAL);
        LinearLayout tabs = new LinearLayout(context);
        for (int i = 0; i < LEVELS; i++) {
            final int level = i;
            mTabs[i] = new TextView(context);
            mTabs[i].setGravity(Gravity.CENTER);
            mTabs[i].setPadding(16, 16, 16, 16);
            mTabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItems[level] != null) {
                        showLevel(level);
                    }
                }
            });
            tabs.addView(mTabs[i]);
        }
        mView.addView(tabs);
        mListView = new ListView(context);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(mItems[mLevel].get(position));
            }
        });
        mView.addView(mListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public View getView() {
        return mView;
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        mListener = listener;
    }

    public void setSchoolTypes(List<SchoolType> schoolTypes) {
        setItems(0, schoolTypes);
    }

    public void setGrades(List<Grade> grades) {
        setItems(1, grades);
    }

    public void setClasses(List<Class> classes) {
        setItems(2, classes);
    }

    public void setStudents(List<Student> students) {
        setItems(3, students);
    }

    private void setItems(int level, List<?> items) {
        clearFrom(level);
        mItems[level] = items;
        showLevel(level);
    }

    private void clearFrom(int level) {
        for (int i = level; i < LEVELS; i++) {
            if (i > level) {
                mItems[i] = null;
            }
            mSelected[i] = null;
        }
    }

    private void showLevel(int level) {
        mLevel = level;
        List<String> names = new ArrayList<>();
        for (Object item : mItems[level]) {
            names.add(nameOf(item));
        }
        mListView.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, names));
        for (int i = 0; i < LEVELS; i++) {
            mTabs[i].setText(mSelected[i] != null ? nameOf(mSelected[i]) : i == level ? "请选择" : "");
            mTabs[i].setSelected(i == level);
        }
    }

    private void select(Object item) {
        int level = mLevel;
        clearFrom(level);
        mSelected[level] = item;
        showLevel(level);
        switch (level) {
            case 0:
                mListener.onProvinceSelected((SchoolType) item);
                break;
            case 1:
                mListener.onCitySelected((Grade) item);
                break;
            case 2:
                mListener.onCountySelected((Class) item);
                break;
            default:
                mListener.onAddressSelected((SchoolType) mSelected[0], (Grade) mSelected[1], (Class) mSelected[2],
                        (Student) item);
        }
    }

    private static String nameOf(Object item) {
        if (item instanceof SchoolType) {
            return ((SchoolType) item).degree;
        } else if (item instanceof Grade) {
            return ((Grade) item).nj_name;
        } else if (item instanceof Class) {
            return ((Class) item).bj_name;
        }
        return ((Student) item).name;
    }
}
