package com.welnoto.gate.category.home;

import android.app.Dialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.nanchen.compresshelper.CompressHelper;
import com.nanchen.wavesidebar.FirstLetterUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zr.addressselector.AddressSelector;
import com.zr.addressselector.listener.OnAddressSelectedListener;
import com.zr.addressselector.model.Grade;
import com.zr.addressselector.model.SchoolType;
import com.zr.addressselector.model.Student;
import com.welnoto.gate.AppService;
import com.welnoto.gate.R;
import com.welnoto.gate.base.PadBaseTopActivity;
import com.welnoto.gate.model.ClassModel;
import com.welnoto.gate.model.StudentListModel;
import com.welnoto.gate.net.LslResponse;
import com.welnoto.gate.util.SyslogUtil;
import com.welnoto.gate.util.TimeUtil;
import com.welnoto.gate.util.ToastUtil;
import com.welnoto.gate.view.WrapContentLinearLayoutManager;
import com.welnoto.gate.view.padalarm.PadAlarmView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import net.ischool.isus.preference.PreferenceManager;

/**
 * Home screen activity that hosts the attendance-entry dialog, the attendance result dialog and
 * the paged visitor record dialog. The dialog state lives in fields, so only one attendance dialog
 * should be open at a time.
 */
public class PadHomeLegacyActivity extends PadBaseTopActivity implements HomeContract.View, PadAlarmView.AlarmViewMoreListener, PadMoreRecordAdapter.PadMoreRecordAdapterListener {
    private byte[] name = new byte[32];
    // 考勤对话框，true：打开，false：关闭
    boolean isAttendance = false;
    /**
     * In this file it is only cleared, in the exit handler. Nothing here sets it to true.
     */
    boolean isNewAttendance = false;

    // 考勤学校对象
    SchoolType mSchoolType;
    // 考勤学生ID
    long mAttendanceUid;
    // 考勤班级ID
    long mAttendanceGid;
    // 考勤类型
    int mAttendanceType;
    // 考勤照片
    File mAttendanceFile;

    // 访客记录对话框
    Dialog visitorRecordDialog;
    // 访客的页面索引，默认第一页
    int visitorPageIndex = 1;
    // 判断页面是否是末页
    boolean isEndPage = false;
    // 上一页按钮
    TextView btnVisitorBefore;
    // 下一页按钮
    TextView btnVisitorNext;
    // 访客适配器
    VisitorRecordAdapter visitorAdapter;

    ImageView ivAvatar;

    /**
     * Opens the attendance dialog. With type 1 the given uid is used directly and the camera opens
     * at once, so mAttendanceGid stays 0. With type 0 the user first picks school type, grade,
     * class and student, then presses Next.
     */
    private void showAttendanceDialog(int type, long uid) {
        isAttendance = true;
        SyslogUtil.logI("显示「考勤录入」对话框！");
        // 重置参数
        mSchoolType = null;
        mAttendanceUid = 0;
        mAttendanceGid = 0;
        mAttendanceType = 0;
        mAttendanceFile = null;
        ivAvatar = null;

        // show() comes before getWindow(). If the window is null the method returns before any
        // view is inflated or any listener is attached.
        final Dialog dialog = new Dialog(this, R.style.DialogNoBg);
        dialog.show();
        final Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        // Fixed window size in pixels, not density-scaled.
        params.width = 500;
        params.height = 600;
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
        View view = LayoutInflater.from(this).inflate(R.layout.attendance_dialog_select, null, false);
        window.setContentView(view);

        new RxPermissions(this);

        view.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SyslogUtil.logI("「考勤录入」对话框已经关闭！");
                isAttendance = false;
                isNewAttendance = false;
                dialog.dismiss();
            }
        });

        final FrameLayout frameLayout = view.findViewById(R.id.layout_select_view);
        final TextView tvResult = view.findViewById(R.id.tv_result);
        final Button btnNext = view.findViewById(R.id.btn_next);
        final RelativeLayout layoutStep1 = view.findViewById(R.id.layout_step1);
        final LinearLayout layoutStep2 = view.findViewById(R.id.layout_step2);
        ivAvatar = view.findViewById(R.id.iv_avatar);
        final TextView tvTime = view.findViewById(R.id.tv_time);
        // 出校/入校按钮
        final Button btnOut = view.findViewById(R.id.btn_out);
        final Button btnEnter = view.findViewById(R.id.btn_enter);
        final Button btnCommit = view.findViewById(R.id.btn_commit);

        // The do/while(false) block runs exactly once. It lets the type 1 branch use break to skip
        // the type 0 setup. Any type other than 0 or 1 runs neither branch and leaves the layouts
        // as inflated.
        do {
            // 按钮点击后的直接调用相机操作！
            if (type == 1) {
                SyslogUtil.logI("访客管理 => 直接调相机操作！");
                layoutStep1.setVisibility(View.GONE);
                layoutStep2.setVisibility(View.VISIBLE);
                tvTime.setText(TimeUtil.getNowTime("HH:mm:ss"));
                takePicture();
                // Type 1 path: the caller's uid is taken as the student. mAttendanceGid keeps its
                // reset value of 0.
                mAttendanceUid = uid;
                break;
            }

            // 如果是考勤录入，显示第一步界面
            if (type == 0) {
                // Grouping built from the class list: school type to grade to classes. The
                // selector listener below captures it and reads it after onNext returns.
                Map<SchoolType, Map<Grade, List<com.zr.addressselector.model.Class>>> schoolTypeListMap = new HashMap<>();
                // 获取学校的班级列表
                SyslogUtil.logI("考勤录入 => 开始获取班级信息！");

                AppService.getInstance()
                        .getSchoolClassList(PreferenceManager.Companion.getInstance().getSchoolId())
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                showLoading();
                            }
                        })
                        .subscribe(new Observer<List<ClassModel>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                addDisposable(d);
                            }

                            @Override
                            public void onNext(final List<ClassModel> classModelList) {

                                SyslogUtil.logI("获取班级数据列表成功！有" + classModelList.size() + "条数据！");
                                Log.e("PadHomeLegacyActivity", "获取班级数据列表成功！" + classModelList.toString());

                                // 转换接口返回数据
                                for (ClassModel classModel : classModelList) {
                                    SchoolType schoolType = new SchoolType();
                                    schoolType.degree = classModel.degree;
                                    schoolType.degreeValue = classModel.degreeValue;
                                    Grade grade = new Grade();
                                    // The display names are also part of the Grade key. For
                                    // example, nj 2019 gives "2019级".
                                    grade.nj_name = classModel.nj + "级";
                                    com.zr.addressselector.model.Class mClass = new com.zr.addressselector.model.Class();
                                    mClass.gid = classModel.id;
                                    mClass.bj_name = classModel.bj + "班";

                                    // A new SchoolType and Grade are built for every row. Rows
                                    // merge under one key only when these objects compare equal
                                    // through equals/hashCode. Otherwise each row gets its own
                                    // entry.
                                    if (schoolTypeListMap.containsKey(schoolType)) {
                                        if (schoolTypeListMap.get(schoolType).containsKey(grade)) {
                                            schoolTypeListMap.get(schoolType).get(grade).add(mClass);
                                        } else {
                                            schoolTypeListMap.get(schoolType).put(grade, new ArrayList<com.zr.addressselector.model.Class>());
                                            schoolTypeListMap.get(schoolType).get(grade).add(mClass);
                                        }
                                    } else {
                                        schoolTypeListMap.put(schoolType, new HashMap<Grade, List<com.zr.addressselector.model.Class>>());
                                        schoolTypeListMap.get(schoolType).put(grade, new ArrayList<com.zr.addressselector.model.Class>());
                                        schoolTypeListMap.get(schoolType).get(grade).add(mClass);
                                    }
                                }

                                final AddressSelector selector = new AddressSelector(PadHomeLegacyActivity.this);
                                // Key order comes from HashMap iteration, so school types are not
                                // listed in any defined order.
                                selector.setSchoolTypes(new ArrayList<>(schoolTypeListMap.keySet()));
                                selector.setOnAddressSelectedListener(new OnAddressSelectedListener() {
                                    @Override
                                    public void onAddressSelected(SchoolType schoolType, Grade grade, com.zr.addressselector.model.Class mClass, Student student) {

                                        // Without a student, nothing is stored and the Next button
                                        // stays hidden.
                                        if (student == null) {
                                            return;
                                        }
                                        String address = schoolType.degree + " " + grade.nj_name + " " +
                                                mClass.bj_name + " " + student.name;
                                        tvResult.setText(address);
                                        mAttendanceUid = student.uid;
                                        SyslogUtil.logI("「考勤录入」=> 选择学生成功：" + address + "uid为：" + mAttendanceUid);
                                        frameLayout.setVisibility(View.GONE);
                                        btnNext.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onProvinceSelected(SchoolType schoolType1) {
                                        mSchoolType = schoolType1;
                                        // Remembered because onCitySelected gets only the grade
                                        // and must look it up under this school type.
                                        selector.setGrades(new ArrayList<>(schoolTypeListMap.get(schoolType1).keySet()));
                                    }

                                    @Override
                                    public void onCitySelected(Grade grade) {
                                        // This depends on onProvinceSelected having run first to
                                        // set mSchoolType.
                                        selector.setClasses(schoolTypeListMap.get(mSchoolType).get(grade));
                                    }

                                    @Override
                                    public void onCountySelected(com.zr.addressselector.model.Class mClass) {
                                        // Only the class id is stored. The commit sends it
                                        // together with the student uid.
                                        mAttendanceGid = mClass.gid;
                                        SyslogUtil.logI("「考勤录入」=> 选中了班级，班级ID为：" + mAttendanceGid + ",开始获取学生列表接口！");
                                        // 请求该班级的所有学生
                                        AppService.getInstance()
                                                .getClassStudentListInfo(mAttendanceGid)
                                                .subscribe(new Observer<List<StudentListModel.StudentModel>>() {
                                                    @Override
                                                    public void onSubscribe(Disposable d) {
                                                        addDisposable(d);
                                                    }

                                                    @Override
                                                    public void onNext(List<StudentListModel.StudentModel> studentModelList) {
                                                        // For an empty class, setStudents is not called, so
                                                        // the selector keeps whatever it showed before.
                                                        if (studentModelList.size() == 0) {
                                                            SyslogUtil.logI("当前班级没有学生！提示用户更换班级！");
                                                            ToastUtil.show("当前班级没有学生，请更换班级！");
                                                            return;
                                                        }
                                                        List<Student> studentList = new ArrayList<>();
                                                        for (StudentListModel.StudentModel studentModel : studentModelList) {
                                                            studentList.add(new Student(studentModel.uid, studentModel.username));
                                                        }
                                                        // Sorting compares only the first letters of names.
                                                        // Collections.sort is stable, so names with the same
                                                        // first letter keep their server order. For example,
                                                        // "王芳" and "吴刚" both start with W and stay as
                                                        // received.
                                                        Collections.sort(studentList, new Comparator<Student>() {
                                                            @Override
                                                            public int compare(Student student1, Student student2) {
                                                                String py1 = FirstLetterUtil.getFirstLetter(student1.name);
                                                                String py2 = FirstLetterUtil.getFirstLetter(student2.name);
                                                                return Collator.getInstance(Locale.CHINESE).compare(py1, py2);
                                                            }
                                                        });
                                                        selector.setStudents(studentList);
                                                    }

                                                    @Override
                                                    public void onError(Throwable e) {
                                                        SyslogUtil.logE("获取班级学生信息失败！" + e.getMessage());
                                                        ToastUtil.show("获取班级学生信息失败！" + e.getMessage());
                                                    }

                                                    @Override
                                                    public void onComplete() {

                                                    }
                                                });
                                    }
                                });
                                // The selector is attached only after the class list arrives. If
                                // the request fails, the dialog is closed instead.
                                frameLayout.addView(selector.getView());
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A failed class list closes the whole dialog and clears
                                // isAttendance, so the dialog can be opened again.
                                SyslogUtil.logE("访客管理 => 获取班级列表失败！" + e.getMessage());
                                ToastUtil.show("获取班级列表失败！" + e.getMessage());
                                dismissLoading();
                                isAttendance = false;
                                dialog.dismiss();
                            }

                            @Override
                            public void onComplete() {
                                dismissLoading();
                            }
                        });

                // Tapping the result row swaps between the selector and the Next button. The two
                // are never visible at the same time.
                view.findViewById(R.id.layout_result).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (frameLayout.getVisibility() == View.GONE) {
                            frameLayout.setVisibility(View.VISIBLE);
                            btnNext.setVisibility(View.GONE);
                        } else {
                            btnNext.setVisibility(View.VISIBLE);
                            frameLayout.setVisibility(View.GONE);
                        }
                    }
                });

                btnNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SyslogUtil.logI("访客管理 => 点击下一步，开始调相机操作！");
                        layoutStep1.setVisibility(View.GONE);
                        layoutStep2.setVisibility(View.VISIBLE);
                        tvTime.setText(TimeUtil.getNowTime("HH:mm:ss"));
                        takePicture();
                    }
                });
            }
        } while (false);

        // 选择考勤状态（出校/入校）
        btnOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnOut.setBackgroundResource(R.drawable.attendance_jc_selected);
                btnEnter.setBackgroundResource(R.drawable.attendance_jc_default);
                btnOut.setTextColor(getResources().getColor(R.color.attendance_jc_btn_selected));
                btnEnter.setTextColor(getResources().getColor(R.color.attendance_jc_btn_default));
                // Status code 2 means leaving school and 1 means entering. 0 means nothing has
                // been chosen yet and blocks the commit.
                mAttendanceType = 2;
                SyslogUtil.logI("考勤录入 => 用户点击了设置为出校时间状态！status:" + mAttendanceType);
            }
        });

        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePicture();

            }
        });

        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnOut.setBackgroundResource(R.drawable.attendance_jc_default);
                btnEnter.setBackgroundResource(R.drawable.attendance_jc_selected);
                btnOut.setTextColor(getResources().getColor(R.color.attendance_jc_btn_default));
                btnEnter.setTextColor(getResources().getColor(R.color.attendance_jc_btn_selected));
                mAttendanceType = 1;
                SyslogUtil.logI("考勤录入 => 用户点击了设置为入校时间状态！status:" + mAttendanceType);

            }
        });

        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both checks must pass before loading starts. Returning earlier would leave the
                // loading indicator shown.
                if (mAttendanceType == 0) {
                    ToastUtil.show("请选选择考勤类型！");
                    return;
                }

                // mAttendanceFile was reset to null when the dialog opened and stays null until a
                // photo is assigned to it.
                if (mAttendanceFile == null) {
                    ToastUtil.show("请选择考勤照片！");
                    return;
                }

                showLoading();

                // 照片进行压缩
                File file = CompressHelper.getDefault(PadHomeLegacyActivity.this).compressToFile(mAttendanceFile);

                SyslogUtil.logI("考勤录入 => 开始推送考勤信息到服务器！");
                // For type 1 entries, gid is sent as 0.
                AppService.getInstance().addActionAsync(mAttendanceUid, mAttendanceType, mAttendanceGid, file)
                        .subscribe(new Observer<LslResponse>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                addDisposable(d);
                            }

                            @Override
                            public void onNext(LslResponse lslResponse) {
                                SyslogUtil.logI("访客管理 => 视频服务器推送信息成功！");
                                // The success dialog opens here, but the entry dialog is closed
                                // and loading hidden only in onComplete.
                                showAttendanceResultDialog(true);
                            }

                            @Override
                            public void onError(Throwable e) {
                                dismissLoading();
                                // The failure path does its own cleanup because onComplete is not
                                // called after onError.
                                isAttendance = false;
                                dialog.dismiss();
                                SyslogUtil.logE("访客管理 => 视频服务器推送信息失败！" + e.getMessage());
                                ToastUtil.show("视频服务器推送信息失败！" + e.getMessage());
                                showAttendanceResultDialog(false);
                            }

                            @Override
                            public void onComplete() {
                                dismissLoading();
                                isAttendance = false;
                                dialog.dismiss();
                            }
                        });
            }
        });
    }

    /**
     * 考勤显示结果的对话框
     */
    private void showAttendanceResultDialog(boolean isSuccess) {
        SyslogUtil.logI("显示考勤推送结果！状态：" + isSuccess);
        final Dialog dialog = new Dialog(this, R.style.DialogNoBg);
        dialog.show();
        final Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = 430;
        params.width = 320;
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
        View view;
        if (isSuccess) {
            view = LayoutInflater.from(this).inflate(R.layout.attendance_dialog_result_success, null, false);
        } else {
            view = LayoutInflater.from(this).inflate(R.layout.attendance_dialog_result_failed, null, false);
        }
        window.setContentView(view);
        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    // 展示访客记录对话框
    private void showVisitorRecordDialog() {
        // Opens the visitor record dialog and loads the current page. visitorPageIndex is not
        // reset here, so reopening the dialog shows the page that was last viewed.
        SyslogUtil.logI("访客管理 => 展示访客记录对话框！");
        visitorRecordDialog = new Dialog(this, R.style.DialogNoBg);
        visitorRecordDialog.show();
        Window window = visitorRecordDialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = 1000;
        params.height = 710;
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
        View view = LayoutInflater.from(this).inflate(R.layout.visitor_dialog_record, null, false);
        window.setContentView(view);
        btnVisitorBefore = view.findViewById(R.id.btn_before);
        btnVisitorNext = view.findViewById(R.id.btn_next);
        view.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                visitorRecordDialog.dismiss();
            }
        });

        // 初始化 RecyclerView
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        visitorAdapter = new VisitorRecordAdapter(this);
        recyclerView.setAdapter(visitorAdapter);
        // 获取访客记录列表
        getVisitorRecordList();

        view.findViewById(R.id.btn_before).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pages are 1-based. Page 1 is the first page, and the guard keeps the index from
                // going below 1.
                if (visitorPageIndex == 1) {
                    ToastUtil.show("当前已经是第一页了！");
                    return;
                }
                visitorPageIndex--;
                getVisitorRecordList();
            }
        });

        view.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forward paging is limited only by isEndPage. No upper page number is checked
                // here.
                if (isEndPage) {
                    ToastUtil.show("当前已经是最后一页啦！");
                    return;
                }
                visitorPageIndex++;
                getVisitorRecordList();
            }
        });

    }
}
