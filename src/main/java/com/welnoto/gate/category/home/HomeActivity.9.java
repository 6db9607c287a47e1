package com.welnoto.gate.category.home;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.nanchen.compresshelper.CompressHelper;
import com.nanchen.wavesidebar.FirstLetterUtil;
import com.nanchen.wavesidebar.WaveSideBarView;
import com.welnoto.gate.AppService;
import com.welnoto.gate.R;
import com.welnoto.gate.base.BaseTopActivity;
import com.welnoto.gate.model.TeacherModel;
import com.welnoto.gate.net.LslResponse;
import com.welnoto.gate.serialport.SerialPortListener;
import com.welnoto.gate.util.SyslogUtil;
import com.welnoto.gate.util.TimeUtil;
import com.welnoto.gate.util.ToastUtil;
import com.welnoto.gate.view.alarm.AlarmView;
import com.welnoto.gate.view.attend.AttendView;
import com.welnoto.gate.view.camera.CameraView;
import com.welnoto.gate.view.cardsettings.CardSettingsView;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class HomeActivity extends BaseTopActivity implements HomeContract.View, CameraView.ReloadCameraListListener,
        AlarmView.AlarmViewMoreListener, AttendView.AttendViewListener, MoreRecordAdapter.MoreRecordAdapterListener,
        CardSettingsView.CardSettingsListener, LeaveAdapter.LeaveDetailListener, SerialPortListener {

    Bitmap bitmap;
    private String model;

    int i = 0;

    TextView visitorTvAvatar;
    ImageView visitorIvAvatar;
    File visitorFile;
    TextView visitorTvSelect;
    LinearLayout visitorLayoutSelect;
    TextView tvTimeStart;
    TextView tvTimeEnd;

    boolean isAttendance = false;
    boolean isNewAttendance = false;

    long mTeacherUid = -1;
    String teacherName;
    String visitorName;
    String visitorIdNum;
    String visitorStartTime;
    String visitorEndTime;

    List<TeacherModel> contacts = new ArrayList<>();

    // 显示访客管理对话框！
    private void showVisitorDialog() {
        // Per-visitor state is reset on every open so a previous visitor's photo or chosen teacher
        // is not carried over. mTeacherUid == -1 means no teacher has been chosen.
        isAttendance = false;
        isNewAttendance = false;
        visitorFile = null;
        mTeacherUid = -1;
        visitorIvAvatar = null;
        SyslogUtil.logI("访客管理 => 显示访客管理对话框！");
        Dialog dialog = new Dialog(this, R.style.DialogNoBg);
        dialog.show();
        Window win = dialog.getWindow();
        if (win == null) {
            return;
        }
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = (int) getResources().getDimension(R.dimen.x950_for_classbadge);
        lp.height = (int) getResources().getDimension(R.dimen.x650_for_classbadge);
        win.setAttributes(lp);
        win.setGravity(Gravity.CENTER);
        View view = LayoutInflater.from(this).inflate(R.layout.visitor_dialog_data, null, false);
        win.setContentView(view);
        view.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SyslogUtil.logI("访客管理 => 关闭访客管理对话框！");
                dialog.dismiss();
            }
        });
        visitorIvAvatar = view.findViewById(R.id.iv_avatar);
        visitorTvAvatar = view.findViewById(R.id.tv_avatar);
        TextView tvName = view.findViewById(R.id.tv_name);
        TextView tvIdNum = view.findViewById(R.id.tv_id_num);
        EditText editPhone = view.findViewById(R.id.edit_phone);
        EditText editPersonNum = view.findViewById(R.id.edit_person_num);
        tvTimeStart = view.findViewById(R.id.edit_time_start);
        tvTimeEnd = view.findViewById(R.id.edit_time_end);
        visitorTvSelect = view.findViewById(R.id.tv_select);
        visitorLayoutSelect = view.findViewById(R.id.ll_select);
        EditText editContent = view.findViewById(R.id.edit_content);
        final TextView tvLimit = view.findViewById(R.id.tv_limit);

        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // The view shows only HH:mm, while visitorStartTime gets today's date in front and ":00"
        // seconds after. For example, 14:05 is shown as "14:05" and stored as "<today> 14:05:00".
        visitorStartTime = String.format(Locale.getDefault(), "%02d:%02d", hour, minute);
        tvTimeStart.setText(visitorStartTime);
        visitorStartTime = TimeUtil.getNowTime("yyyy-MM-dd ") + visitorStartTime + ":00";
        // The end time is one hour after the start and wraps past midnight with % 24, but it keeps
        // today's date. At 23:30 the end becomes "<today> 00:30:00", which is earlier than the
        // start, so the check before submit rejects it until a time is picked.
        visitorEndTime = String.format(Locale.getDefault(), "%02d:%02d", (hour + 1) % 24, minute);
        tvTimeEnd.setText(visitorEndTime);
        visitorEndTime = TimeUtil.getNowTime("yyyy-MM-dd ") + visitorEndTime + ":00";

        tvName.setText(String.format("访客姓名：%s", visitorName));
        tvIdNum.setText(String.format("身份证号：%s", visitorIdNum));

        // visitorFile is set only when a card photo bitmap exists. The user can still tap the
        // image to take a new picture.
        if (bitmap != null) {
            visitorIvAvatar.setImageBitmap(bitmap);
            visitorTvAvatar.setVisibility(View.GONE);
            visitorFile = bitmap2File(bitmap);
        }
        visitorIvAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePicture();
            }
        });
        visitorLayoutSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showVisitorSelectDialog();
            }
        });
        tvTimeStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSelectTimeDialog(true);
            }
        });
        tvTimeEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSelectTimeDialog(false);
            }
        });
        // 添加监听
        editContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Length is counted on the trimmed text. Going over 200 only turns the counter red
                // and does not block input or submitting.
                String temp = editContent.getText().toString().trim();
                tvLimit.setText(String.format(Locale.getDefault(), "%d/200", temp.length()));
                if (temp.length() > 200) {
                    tvLimit.setTextColor(getResources().getColor(R.color.text_color_red));
                } else {
                    tvLimit.setTextColor(getResources().getColor(R.color.visitor_limit_tv));
                }
            }
        });
        // 添加访客身份证用户
        if (visitorFile == null) {
            ToastUtil.show("获取身份证照片失败了，请重试！");
            return;
        }
        SyslogUtil.logE("访客管理 => 用户刷身份证，添加身份证用户信息！");
        // This registers the ID-card person with a compressed copy of the photo as soon as the
        // dialog opens, separately from submitting. The returned id is only logged, and errors are
        // ignored.
        AppService.getInstance().addResidentIdentificationCard(visitorIdNum, visitorName,
                CompressHelper.getDefault(this).compressToFile(visitorFile))
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                    }
                })
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(Long personId) {
                        Log.d("HomeActivity", "身份证用户id:" + personId);
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });

        view.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and stop at the first failure, so only one message is
                // shown per tap.
                if (TextUtils.isEmpty(visitorName) || TextUtils.isEmpty(visitorIdNum)) {
                    ToastUtil.show("请刷身份证!");
                    return;
                }
                String phone = editPhone.getText().toString().trim();
                if (visitorFile == null) {
                    ToastUtil.show("请拍照上传图片！");
                    return;
                }
                if (mTeacherUid == -1) {
                    ToastUtil.show("请选择受访问的人员！");
                    return;
                }
                if (TextUtils.isEmpty(visitorStartTime)) {
                    ToastUtil.show("请选择访问开始时间！");
                    return;
                }
                if (TextUtils.isEmpty(visitorEndTime)) {
                    ToastUtil.show("请选择访问结束时间！");
                    return;
                }
                // Equal start and end times are rejected as well, and the comparison uses the full
                // date-time strings.
                if (TimeUtil.getVisitorLong(visitorStartTime) >= TimeUtil.getVisitorLong(visitorEndTime)) {
                    ToastUtil.show("结束时间必须大于开始时间！");
                    return;
                }
                String personNum = editPersonNum.getText().toString().trim();
                if (TextUtils.isEmpty(personNum)) {
                    ToastUtil.show("请输入访问人数！");
                    return;
                }
                // Integer.valueOf throws NumberFormatException if the text is not a valid int, for
                // example more than ten digits. Zero is rejected here too.
                if (Integer.valueOf(personNum) <= 0) {
                    ToastUtil.show("访问人数不能小于0！");
                    return;
                }
                String desc = editContent.getText().toString().trim();
                // 提交访客申请
                File file = CompressHelper.getDefault(HomeActivity.this).compressToFile(visitorFile);
                // 上传图片
                AppService.getInstance().uploadVisitorAvatar(file)
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                showLoading();
                            }
                        })
                        .subscribe(new Observer<String>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                addDisposable(d);
                            }

                            @Override
                            public void onNext(String fileUrl) {
                                SyslogUtil.logI("访客管理 => 上传访客图片成功！");
                                AppService.getInstance().setVisitorData(
                                                visitorIdNum,
                                                visitorName,
                                                phone,
                                                fileUrl,
                                                mTeacherUid,
                                                visitorStartTime,
                                                visitorEndTime,
                                                personNum,
                                                desc)
                                        .subscribe(new Observer<LslResponse>() {
                                            @Override
                                            public void onSubscribe(Disposable d) {
                                                addDisposable(d);
                                            }

                                            @Override
                                            public void onNext(LslResponse response) {
                                                SyslogUtil.logI("访客管理 => 提交访客申请成功！");
                                                ToastUtil.show("提交访客申请成功！");
                                                // The form dialog closes only after the application
                                                // succeeds. Then the status dialog opens for the
                                                // same ID number.
                                                dialog.dismiss();
                                                showVisitorStatusDialog(visitorIdNum);
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                SyslogUtil.logE("访客管理 => 提交访客申请失败！");
                                                ToastUtil.show("提交访客申请失败！" + e.getMessage());
                                                Log.e("HomeActivity", "提交访客申请失败！" + e.getMessage());
                                                dismissLoading();
                                            }

                                            @Override
                                            public void onComplete() {
                                                dismissLoading();
                                            }
                                        });
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Upload failure ends the chain, and setVisitorData is never
                                // called.
                                SyslogUtil.logE("访客管理 => 上传访客图片失败！");
                                ToastUtil.show("访客管理 => 上传访客图片失败！" + e.getMessage());
                                dismissLoading();
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
            }
        });
    }

    // 显示访客选择教师对话框！
    private void showVisitorSelectDialog() {
        Dialog dialog = new Dialog(this, R.style.DialogNoBg);
        dialog.show();
        Window win = dialog.getWindow();
        if (win == null) {
            return;
        }
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = (int) getResources().getDimension(R.dimen.x500_for_classbadge);
        lp.height = (int) getResources().getDimension(R.dimen.x600_for_classbadge);
        win.setAttributes(lp);
        win.setGravity(Gravity.CENTER);
        View view = LayoutInflater.from(this).inflate(R.layout.visitor_dialog_select_teacher, null, false);
        win.setContentView(view);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        TextView tvName = view.findViewById(R.id.edit_name);
        Button btnOk = view.findViewById(R.id.btn_ok);
        FrameLayout frameLayout = view.findViewById(R.id.layout_select);
        WaveSideBarView waveSideBarView = view.findViewById(R.id.wave_side_bar);
        // 设置adapter
        final ContactsAdapter mContactsAdapter = new ContactsAdapter(contacts);
        // 设置item点击事件！
        mContactsAdapter.setOnItemClickListener(new ContactsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The click position is used directly as an index into contacts, so the adapter's
                // order must match the list's.
                TeacherModel teacherModel = contacts.get(position);
                // The choice is written to the activity fields at once, not on OK. Closing with
                // exit keeps mTeacherUid set while tv_select still shows its earlier text.
                mTeacherUid = teacherModel.uid;
                teacherName = teacherModel.username;
                tvName.setText(teacherModel.username);
                frameLayout.setVisibility(View.GONE);
                btnOk.setVisibility(View.VISIBLE);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mContactsAdapter);
        // 获取数据
        AppService.getInstance().getSchoolTeacherList(1, Integer.MAX_VALUE)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoading();
                    }
                })
                .subscribe(new Observer<List<TeacherModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(List<TeacherModel> list) {
                        // contacts is refilled in place rather than replaced, because item clicks
                        // and the side bar both index into this same list.
                        contacts.clear();
                        contacts.addAll(list);
                        // The side bar scrolls to the first entry whose first letter matches. That
                        // entry is the top of a letter group only if names sharing a letter are
                        // adjacent after this sort.
                        Collections.sort(contacts, new LetterComparator());
                        mContactsAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the selection dialog is closed, since there is no list to
                        // pick from. On success, loading is dismissed in onComplete, not in
                        // onNext.
                        dismissLoading();
                        Log.e("HomeActivity", "onError: 获取教师列表数据失败：" + e.getMessage());
                        ToastUtil.show("获取教师列表数据失败：" + e.getMessage());
                        dialog.dismiss();
                    }

                    @Override
                    public void onComplete() {
                        dismissLoading();
                    }
                });
        // 设置右侧SideBar触摸监听
        waveSideBarView.setOnSelectIndexItemListener(new WaveSideBarView.OnSelectIndexItemListener() {
            @Override
            public void onSelectIndexItem(String index) {
                // If no name starts with the touched letter, the list does not scroll.
                for (int j = 0; j < contacts.size(); j++) {
                    if (FirstLetterUtil.getFirstLetter(contacts.get(j).username)
                            .equals(index)) {
                        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(j, 0);
                        return;
                    }
                }
            }
        });
        view.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The teacher list and the OK button are never shown together. Tapping the name
                // switches between them.
                if (frameLayout.getVisibility() == View.GONE) {
                    frameLayout.setVisibility(View.VISIBLE);
                    btnOk.setVisibility(View.GONE);
                } else {
                    frameLayout.setVisibility(View.GONE);
                    btnOk.setVisibility(View.VISIBLE);
                }
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mTeacherUid is reset only when the visitor dialog opens, so a teacher picked
                // earlier in the same visitor dialog also passes this check.
                if (mTeacherUid == -1) {
                    ToastUtil.show("请先选择教师！");
                    return;
                }
                visitorTvSelect.setText(teacherName);
                dialog.dismiss();
            }
        });
    }

}
