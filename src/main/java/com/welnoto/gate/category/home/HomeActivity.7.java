package com.welnoto.gate.category.home;

import android.app.Dialog;
import android.graphics.Bitmap;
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
import com.hdos.usbdevice.HdosUsbDeviceLib;
import com.cymevex.publiciddevice.publicSecurityIDCardLib;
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
import com.welnoto.gate.base.BaseTopActivity;
import com.welnoto.gate.model.ClassModel;
import com.welnoto.gate.model.StudentListModel;
import com.welnoto.gate.model.VisitorModel;
import com.welnoto.gate.net.LslResponse;
import com.welnoto.gate.serialport.SerialPortListener;
import com.welnoto.gate.util.SyslogUtil;
import com.welnoto.gate.util.TimeUtil;
import com.welnoto.gate.util.ToastUtil;
import com.welnoto.gate.view.alarm.AlarmView;
import com.welnoto.gate.view.attend.AttendView;
import com.welnoto.gate.view.camera.CameraView;
import com.welnoto.gate.view.cardsettings.CardSettingsView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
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
import java.util.concurrent.TimeUnit;
import net.ischool.isus.preference.PreferenceManager;

public class HomeActivity extends BaseTopActivity implements HomeContract.View, CameraView.ReloadCameraListListener, AlarmView.AlarmViewMoreListener,
        AttendView.AttendViewListener, MoreRecordAdapter.MoreRecordAdapterListener, CardSettingsView.CardSettingsListener, LeaveAdapter.LeaveDetailListener, SerialPortListener {

    //=================================== 身份证参数相关 =============================================

    Bitmap bitmap;
    private byte[] name = new byte[32];
    private publicSecurityIDCardLib iDCardDevice;
    String visitorIdNum;
    private String pkName;

    //======================================= USB设备相关 ==========================================

    private HdosUsbDeviceLib usbDeviceLib;

    //====================================== 类定义的相关变量 =======================================

    /** 访客姓名 */
    String visitorName;
    /** 「补录考勤」- 界面 */
    ImageView ivAvatar;


    /** 身份证刷卡提示弹框 */
    Dialog cardAlarmDialog;
    /** 拍摄的图片文件 */
    File mAttendanceFile;
    /** 考勤录入选中的学生 uid */
    long mAttendanceUid;
    /** 考勤录入选中的班级 ID */
    long mAttendanceGid;
    /** 考勤类型：1 入校，2 出校 */
    int mAttendanceType;

    private String model;

    /** 地址选择器中选中的学校类型 */
    SchoolType mSchoolType;


    /** 读卡失败后重新读卡的定时器 */
    private Disposable countDownDisposable;

    //======================================= 「考勤操作」相关弹框 ===================================

    /** 「考勤录入」对话框是否正在显示 */
    boolean isAttendance = false;
    boolean isNewAttendance = false;


    /**
     * 读卡操作
     */
    private void readIDCard() {
        try {
            if (null == iDCardDevice) {
                iDCardDevice = new publicSecurityIDCardLib(this);
            }

            iDCardDevice.ID_Authenticate(false);

            //读基本信息接口
            int nError = iDCardDevice.ID_ReadCardBaseMsg();
            // Only the result code 144 leads on to reading the card type; any other code falls to
            // the retry branch below.
            if (nError == 144) {

                int CardPro = iDCardDevice.GetCardType();
                // If the card type is not 0, nothing happens here and any running timer keeps
                // firing, so polling goes on.
                if (CardPro == 0)
                {
                    iDCardDevice.IsFingerExist();
                    usbDeviceLib.demoBeepOn();
                    int[] bmp = iDCardDevice.convertByteToColor(iDCardDevice.getBmpfileData(pkName));
                    // createBitmap reads 102 × 126 = 12,852 pixels from the array, so a shorter
                    // array throws; the catch below then shows the toast and finishes the
                    // activity.
                    Bitmap tempBitmap = Bitmap.createBitmap(bmp, 102, 126, Bitmap.Config.ARGB_8888);
                    bitmap = Bitmap.createScaledBitmap(tempBitmap, 102, 126, false);
                    visitorName = iDCardDevice.getName();
                    visitorIdNum = iDCardDevice.getIDNo();
                    Log.d("HomeActivity", "name:" + visitorName + ",id:" + visitorIdNum);

                    // 若当前身份证弹框还打开着，则强制执行关闭操作
                    if (cardAlarmDialog != null && cardAlarmDialog.isShowing()) {
                        cardAlarmDialog.dismiss();
                    }

                    // 取消定时器
                    if (countDownDisposable != null && !countDownDisposable.isDisposed()) {
                        // Stop polling once a card is read, so the same card is not handled twice.
                        countDownDisposable.dispose();
                    }

                    // 开始获取当前身份证号码对应的信息
                    checkInOut();
                }
            } else {
                // Dispose any earlier timer before starting a new one, so at most one polling
                // timer is ever live.
                if (countDownDisposable != null && !countDownDisposable.isDisposed()) {
                    countDownDisposable.dispose();
                }

                // Polls every 100 ms on the main thread until a read succeeds. Each tick calls
                // readIDCard again, which replaces this timer on another failure.
                countDownDisposable = Observable.interval(100, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new io.reactivex.functions.Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                readIDCard();
                            }
                        });
            }

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show("刷卡器初始化失败，请重启应用");
            finish();
        }
    }

    /**
     * 获取访客信息
     */
    private void checkInOut() {
        SyslogUtil.logE("访客管理 => 用户刷身份证，开始验证是否已经录入信息！");
        AppService.getInstance().getVisitorData(-1, visitorIdNum)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoading();
                    }
                })
                .subscribe(new Observer<LslResponse<VisitorModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(LslResponse<VisitorModel> antiResult) {
                        dismissLoading();
                        // A failed response, missing data, or status 4 or -2 all count as "no
                        // usable record" and open the visitor entry dialog. Any other status shows
                        // the existing visitor's status.
                        if (antiResult.code != 0
                                || antiResult.data == null
                                || antiResult.data.status == 4
                                || antiResult.data.status == -2) {

                            showVisitorDialog();
                        } else {
                            showVisitorStatusDialog(visitorIdNum);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network failure is handled like an unknown visitor, so the guard still
                        // gets the entry dialog.
                        dismissLoading();
                        Log.e("HomeActivity", "访客管理 => 获取访客信息失败！" + e.getMessage());
                        showVisitorDialog();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }



    /**
     * 考勤录入弹框
     * type = 0 时先选择学生再拍照，type = 1 时直接拍照并使用传入的 uid
     */
    private void showAttendanceDialog(final int type, final long uid) {
        isAttendance = true;
        SyslogUtil.logI("显示「考勤录入」对话框！");
        mSchoolType = null;
        mAttendanceUid = 0;
        mAttendanceGid = 0;
        // 0 means no type chosen yet. Commit refuses to submit until it is 1 (enter) or 2 (out).
        mAttendanceType = 0;
        mAttendanceFile = null;
        ivAvatar = null;
        final Dialog dialog = new Dialog(this, R.style.DialogNoBg);
        dialog.show();
        Window window = dialog.getWindow();

        if (null == window) {
            return;
        }

        WindowManager.LayoutParams attributes = window.getAttributes();
        // Size the window after show(), while the window object exists.
        attributes.width = (int) getResources().getDimension(R.dimen.x500_for_classbadge);
        attributes.height = (int) getResources().getDimension(R.dimen.x600_for_classbadge);
        window.setAttributes(attributes);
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
        final Button btnOut = view.findViewById(R.id.btn_out);
        final Button btnEnter = view.findViewById(R.id.btn_enter);
        Button btnCommit = view.findViewById(R.id.btn_commit);


        if (type == 0) {
            final Map<SchoolType, Map<Grade, List<com.zr.addressselector.model.Class>>> map = new HashMap<>();
            SyslogUtil.logI("考勤录入 => 开始获取班级信息！");
            // 初始化地址选择器的选项列表
            AppService.getInstance().getSchoolClassList(PreferenceManager.Companion.getInstance().getSchoolId())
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
                        public void onNext(List<ClassModel> classModels) {
                            SyslogUtil.logI("获取班级数据列表成功！有" + classModels.size() + "条数据！");
                            Log.e("HomeActivity", "获取班级数据列表成功！" + classModels.toString());
                            // Groups classes by school type, then grade. For example, nj 3 and bj
                            // 2 give the grade label "3级" and the class label "2班".
                            for (ClassModel clzz : classModels) {
                                SchoolType schoolType = new SchoolType();
                                schoolType.degree = clzz.degree;
                                schoolType.degreeValue = clzz.degreeValue;
                                Grade grade = new Grade();
                                grade.nj_name = clzz.nj + "级";
                                com.zr.addressselector.model.Class aClass = new com.zr.addressselector.model.Class();
                                aClass.gid = clzz.id;
                                aClass.bj_name = clzz.bj + "班";

                                // New SchoolType and Grade objects are built for every row. Rows
                                // share a map key only if these types compare by value in equals
                                // and hashCode; otherwise each class gets its own entry.
                                if (map.containsKey(schoolType)) {
                                    if (map.get(schoolType).containsKey(grade)) {
                                        map.get(schoolType).get(grade).add(aClass);
                                    } else {
                                        map.get(schoolType).put(grade, new ArrayList<com.zr.addressselector.model.Class>());
                                        map.get(schoolType).get(grade).add(aClass);
                                    }
                                } else {
                                    map.put(schoolType, new HashMap<Grade, List<com.zr.addressselector.model.Class>>());
                                    map.get(schoolType).put(grade, new ArrayList<com.zr.addressselector.model.Class>());
                                    map.get(schoolType).get(grade).add(aClass);
                                }
                            }

                            final AddressSelector selector = new AddressSelector(HomeActivity.this);
                            selector.setSchoolTypes(new ArrayList<>(map.keySet()));
                            selector.setOnAddressSelectedListener(new OnAddressSelectedListener() {
                                @Override
                                public void onAddressSelected(SchoolType schoolType, Grade grade, com.zr.addressselector.model.Class aClass, Student student) {
                                    // A null student means the picker has not reached the last
                                    // level, so the result text and the Next button stay
                                    // unchanged.
                                    if (student == null) {
                                        return;
                                    }
                                    String result = schoolType.degree + " " + grade.nj_name + " " + aClass.bj_name + " " + student.name;
                                    tvResult.setText(result);
                                    mAttendanceUid = student.uid;
                                    SyslogUtil.logI("「考勤录入」=> 选择学生成功：" + result + "uid为：" + mAttendanceUid);
                                    frameLayout.setVisibility(View.GONE);
                                    btnNext.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onProvinceSelected(SchoolType selectedNumber) {
                                    // Remembered because onCitySelected gets only the grade and
                                    // looks up its classes under this school type. A grade must
                                    // therefore come after a school type.
                                    mSchoolType = selectedNumber;
                                    selector.setGrades(new ArrayList<>(map.get(selectedNumber).keySet()));
                                }

                                @Override
                                public void onCitySelected(Grade grade) {
                                    selector.setClasses(map.get(mSchoolType).get(grade));
                                }

                                @Override
                                public void onCountySelected(com.zr.addressselector.model.Class aClass) {
                                    // The class ID is kept for the submit. In the type 1 path it
                                    // stays 0.
                                    mAttendanceGid = aClass.gid;
                                    SyslogUtil.logI("「考勤录入」=> 选中了班级，班级ID为：" + mAttendanceGid + ",开始获取学生列表接口！");

                                    AppService.getInstance()
                                            .getClassStudentListInfo(mAttendanceGid)
                                            .subscribe(new Observer<List<StudentListModel.StudentModel>>() {
                                                @Override
                                                public void onSubscribe(Disposable d) {
                                                    addDisposable(d);
                                                }

                                                @Override
                                                public void onNext(List<StudentListModel.StudentModel> studentModels) {
                                                    // An empty class only shows a toast. The picker's
                                                    // student list is left as it was.
                                                    if (studentModels.size() == 0) {
                                                        SyslogUtil.logI("当前班级没有学生！提示用户更换班级！");
                                                        ToastUtil.show("当前班级没有学生，请更换班级！");
                                                        return;
                                                    }

                                                    List<Student> data = new ArrayList<>();
                                                    for (StudentListModel.StudentModel stu : studentModels) {
                                                        Student stuModel = new Student(stu.uid, stu.username);
                                                        data.add(stuModel);
                                                    }
                                                    //按首字母排序
                                                    Collections.sort(data, new Comparator<Student>() {
                                                        @Override
                                                        public int compare(Student student, Student t1) {
                                                            String a = FirstLetterUtil.getFirstLetter(student.name);
                                                            String b = FirstLetterUtil.getFirstLetter(t1.name);
                                                            Collator instance = Collator.getInstance(Locale.CHINESE);
                                                            return instance.compare(a, b);
                                                        }
                                                    });
                                                    selector.setStudents(data);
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
                            // The picker view is added only after the class list arrives. If the
                            // request fails, the dialog is closed instead.
                            frameLayout.addView(selector.getView());
                        }

                        @Override
                        public void onError(Throwable e) {
                            SyslogUtil.logE("访客管理 => 获取班级列表失败！" + e.getMessage());
                            ToastUtil.show("获取班级列表失败！" + e.getMessage());
                            dismissLoading();
                            // Clear the flag whenever the dialog closes, so the "dialog open"
                            // state does not stay set.
                            isAttendance = false;
                            dialog.dismiss();
                        }

                        @Override
                        public void onComplete() {
                            dismissLoading();
                        }
                    });

            view.findViewById(R.id.layout_result).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the result toggles between the picker and the Next button, so a
                    // choice can be changed before moving on.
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



        // Type 1 skips selection and goes straight to the camera with the uid passed in. The class
        // ID stays 0 here.
        if (type == 1) {
            SyslogUtil.logI("访客管理 => 直接调相机操作！");
            layoutStep1.setVisibility(View.GONE);
            layoutStep2.setVisibility(View.VISIBLE);
            tvTime.setText(TimeUtil.getNowTime("HH:mm:ss"));
            takePicture();
            mAttendanceUid = uid;
        }

        btnOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnEnter.setSelected(false);
                btnOut.setSelected(true);
                mAttendanceType = 2;
                SyslogUtil.logI("考勤录入 => 用户点击了设置为出校时间状态！status:" + mAttendanceType);
            }
        });

        // Tapping the photo retakes it. A new photo replaces the file used on commit.
        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePicture();
            }
        });

        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnEnter.setSelected(true);
                btnOut.setSelected(false);
                mAttendanceType = 1;
                SyslogUtil.logI("考勤录入 => 用户点击了设置为入校时间状态！status:" + mAttendanceType);
            }
        });

        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both a type and a photo are required before anything is sent. The selected
                // student is not checked here.
                if (mAttendanceType == 0) {
                    ToastUtil.show("请选选择考勤类型！");
                    return;
                }
                if (mAttendanceFile == null) {
                    ToastUtil.show("请选择考勤照片！");
                    return;
                }
                showLoading();
                // Compression runs synchronously on the click thread, before the upload starts.
                File temp = CompressHelper.getDefault(HomeActivity.this).compressToFile(mAttendanceFile);  //同步压缩图片

                SyslogUtil.logI("考勤录入 => 开始推送考勤信息到服务器！");
                AppService.getInstance()
                        .addActionAsync(mAttendanceUid, mAttendanceType, mAttendanceGid, temp)
                        .subscribe(new Observer<LslResponse>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                addDisposable(d);
                            }

                            @Override
                            public void onNext(LslResponse lslResponse) {
                                SyslogUtil.logI("访客管理 => 视频服务器推送信息成功！");
                                // Success is shown in onNext. The loading state and this dialog
                                // are cleared in onComplete.
                                showAttendanceResultDialog(true);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // On failure, the entry dialog is closed first, and then the
                                // failure result is shown.
                                dismissLoading();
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
}
