package com.welnoto.gate.category.home;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Environment;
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
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.nanchen.compresshelper.CompressHelper;
import com.nanchen.wavesidebar.FirstLetterUtil;
import com.nanchen.wavesidebar.WaveSideBarView;
import com.welnoto.gate.AppService;
import com.welnoto.gate.R;
import com.welnoto.gate.base.PadBaseTopActivity;
import com.welnoto.gate.model.TeacherModel;
import com.welnoto.gate.model.VisitorRecordModel;
import com.welnoto.gate.net.LslResponse;
import com.welnoto.gate.util.SyslogUtil;
import com.welnoto.gate.util.TimeUtil;
import com.welnoto.gate.util.ToastUtil;
import com.welnoto.gate.view.padalarm.PadAlarmView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class PadHomeLegacyActivity extends PadBaseTopActivity implements HomeContract.View,
        PadAlarmView.AlarmViewMoreListener,
        PadMoreRecordAdapter.PadMoreRecordAdapterListener {

    /**
     * Always writes to the same tempImg.jpg, so each call overwrites the previous photo. If
     * writing fails, the exception is only printed and the File is still returned.
     */
    private File bitmap2File(Bitmap bitmap) {
        File file = new File(PadHomeLegacyActivity.this.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "tempImg.jpg");
        try {
            OutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    boolean isNewAttendance = false;

    int visitorPageIndex = 1;
    int visitorPageSize = 10;
    boolean isEndPage = false;

    VisitorRecordAdapter visitorAdapter;
    String visitorIdNum;
    String visitorName;

    TextView tvTimeStart;
    TextView tvTimeEnd;
    TextView visitorTvSelect;

    String visitorStartTime; // 申请开始时间
    String visitorEndTime;   // 申请结束时间

    /**
     * -1 means no visited teacher has been picked yet.
     */
    long mTeacherUid = -1;
    String teacherName;

    private void getVisitorRecordList() {
        AppService.getInstance().getSchoolVisitorList(visitorPageIndex, visitorPageSize)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoading();
                    }
                }).subscribe(new Observer<List<VisitorRecordModel>>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(List<VisitorRecordModel> list) {
                SyslogUtil.logI("访客管理 => 获取访客记录列表成功！" + list);
                visitorAdapter.setData(list);
                // A short page marks the end. With a page size of 10, a reply of 7 rows sets
                // isEndPage, but a reply of exactly 10 does not, even if no more rows exist.
                isEndPage = list.size() < visitorPageSize;
                dismissLoading();
            }

            @Override
            public void onError(Throwable e) {
                SyslogUtil.logE("访客管理 => 获取访客记录列表失败！" + e.getMessage());
                Log.e("PadHomeLegacyActivity", "访客管理 => 获取访客记录列表失败！" + e.getMessage());
                ToastUtil.show("获取访客记录列表失败！" + e.getMessage());
                dismissLoading();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Clears the photo, attendance flags and chosen teacher so they do not carry over from the
     * previous visitor. visitorName, visitorIdNum and bitmap are kept and reused by this dialog.
     */
    private void showVisitorDialog() {
        isAttendance = false;
        isNewAttendance = false;
        visitorFile = null;
        mTeacherUid = -1;
        visitorIvAvatar = null;

        SyslogUtil.logI("访客管理 => 显示访客管理对话框！");
        final Dialog dialog = new Dialog(this, R.style.DialogNoBg);
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow == null) return;
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Fixed window size in pixels, independent of screen density.
        lp.width = 950;
        lp.height = 650;
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.CENTER);
        View view = LayoutInflater.from(this).inflate(R.layout.visitor_dialog_data, null, false);
        dialogWindow.setContentView(view);
        // 关闭
        view.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
        EditText editContent = view.findViewById(R.id.edit_content);
        TextView tvLimit = view.findViewById(R.id.tv_limit);

        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        visitorStartTime = String.format(Locale.getDefault(), "%02d:%02d", hour, minute);
        tvTimeStart.setText(visitorStartTime);
        // Stored as "<today> HH:mm:00" while only HH:mm is displayed. For example, 14:05 is shown
        // as "14:05" and kept as "<today> 14:05:00".
        visitorStartTime = TimeUtil.getNowTime("yyyy-MM-dd ") + visitorStartTime + ":00";

        // The end time defaults to one hour after the start and wraps past midnight while the date
        // stays today's. For example, a start of 23:30 gives an end of 00:30 on the same date,
        // which the start/end check at commit rejects until new times are picked.
        hour = (hour + 1) % 24;
        visitorEndTime = String.format(Locale.getDefault(), "%02d:%02d", hour, minute);
        tvTimeEnd.setText(visitorEndTime);
        visitorEndTime = TimeUtil.getNowTime("yyyy-MM-dd ") + visitorEndTime + ":00";

        tvName.setText(String.format("访客姓名：%s", visitorName));
        tvIdNum.setText(String.format("身份证号：%s", visitorIdNum));

        // A photo already held is shown and written to a file at once, so commit can pass without
        // taking a new picture.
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

        visitorTvSelect.setOnClickListener(new View.OnClickListener() {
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

        editContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = editContent.getText().toString().trim();
                // The counter uses the trimmed length. Going over 200 only turns it red; commit
                // does not check the length.
                tvLimit.setText(String.format(Locale.getDefault(), "%d/200", content.length()));
                if (content.length() > 200) {
                    tvLimit.setTextColor(getResources().getColor(R.color.text_color_red));
                } else {
                    tvLimit.setTextColor(getResources().getColor(R.color.visitor_limit_tv));
                }
            }
        });

        view.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in this order, and only the first failing one is reported before
                // returning.
                if (TextUtils.isEmpty(visitorName) || TextUtils.isEmpty(visitorIdNum)) {
                    ToastUtil.show("请刷身份证!");
                    return;
                }

                // 访客手机号
                String phone = editPhone.getText().toString().trim();
                // 访客头像
                if (visitorFile == null) {
                    ToastUtil.show("请拍照上传图片！");
                    return;
                }

                // -1 is the "no teacher chosen" value set when the dialog opens.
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

                // Equal start and end times are rejected as well as reversed ones.
                if (TimeUtil.getVisitorLong(visitorStartTime) >= TimeUtil.getVisitorLong(visitorEndTime)) {
                    ToastUtil.show("结束时间必须大于开始时间！");
                    return;
                }

                String personNum = editPersonNum.getText().toString().trim();
                if (TextUtils.isEmpty(personNum)) {
                    ToastUtil.show("请输入访问人数！");
                    return;
                }
                // Integer.valueOf throws NumberFormatException on text that is not a plain int,
                // including values past int range such as "99999999999". The check below only
                // rejects zero and negatives.
                if (Integer.valueOf(personNum) <= 0) {
                    ToastUtil.show("访问人数不能小于0！");
                    return;
                }

                String desc = editContent.getText().toString().trim();

                // The photo is compressed before upload, and the compressed file is the one sent.
                File file = CompressHelper.getDefault(PadHomeLegacyActivity.this).compressToFile(visitorFile);
                AppService.getInstance().uploadVisitorAvatar(file).doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoading();
                    }
                }).subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(String uid) {
                        SyslogUtil.logI("访客管理 => 上传访客图片成功！");
                        // The avatar upload's returned uid is sent with the application. The
                        // loading indicator shown for the upload stays up until this second
                        // request finishes, because only this request's onError and onComplete
                        // dismiss it.
                        AppService.getInstance().setVisitorData(visitorIdNum, visitorName, phone, uid, mTeacherUid,
                                visitorStartTime, visitorEndTime, personNum, desc).subscribe(new Observer<LslResponse>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                addDisposable(d);
                            }

                            @Override
                            public void onNext(LslResponse lslResponse) {
                                SyslogUtil.logI("访客管理 => 提交访客申请成功！");
                                ToastUtil.show("提交访客申请成功！");
                                // On success the form closes and the status dialog opens for the
                                // same ID number. The nested onComplete then hides the loading
                                // indicator.
                                dialog.dismiss();
                                showVisitorStatusDialog(visitorIdNum);
                            }

                            @Override
                            public void onError(Throwable e) {
                                SyslogUtil.logE("访客管理 => 提交访客申请失败！");
                                ToastUtil.show("提交访客申请失败！" + e.getMessage());
                                Log.e("PadHomeLegacyActivity", "提交访客申请失败！" + e.getMessage());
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


    private void showVisitorSelectDialog() {
        final Dialog dialog = new Dialog(this, R.style.DialogNoBg);
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow == null) return;
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = 500;
        lp.height = 600;
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.CENTER);
        View view = LayoutInflater.from(this).inflate(R.layout.visitor_dialog_select_teacher, null, false);
        dialogWindow.setContentView(view);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        TextView tvName = view.findViewById(R.id.edit_name);
        Button btnOk = view.findViewById(R.id.btn_ok);
        FrameLayout frameLayout = view.findViewById(R.id.layout_select);
        WaveSideBarView sideBarView = view.findViewById(R.id.wave_side_bar);

        ContactsAdapter adapter = new ContactsAdapter(contacts);
        adapter.setOnItemClickListener(new ContactsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Tapping a row already sets mTeacherUid. OK only copies the name into the visitor
                // form, so closing with exit after a tap still leaves that teacher selected for
                // commit.
                TeacherModel teacher = contacts.get(position);
                mTeacherUid = teacher.uid;
                teacherName = teacher.username;
                tvName.setText(teacher.username);
                frameLayout.setVisibility(View.GONE);
                btnOk.setVisibility(View.VISIBLE);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // Asks for page 1 with Integer.MAX_VALUE as the size so every teacher arrives in one
        // reply. The list is refetched on each opening of the dialog.
        AppService.getInstance().getSchoolTeacherList(1, Integer.MAX_VALUE)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoading();
                    }
                }).subscribe(new Observer<List<TeacherModel>>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(List<TeacherModel> list) {
                // contacts is the same list the adapter was built with, so it is refilled in place
                // rather than replaced. Otherwise notifyDataSetChanged would not show the new
                // rows.
                contacts.clear();
                contacts.addAll(list);
                Collections.sort(contacts, new LetterComparator());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                dismissLoading();
                Log.e("PadHomeLegacyActivity", "onError: 获取教师列表数据失败：" + e.getMessage());
                ToastUtil.show("获取教师列表数据失败：" + e.getMessage());
                // On failure the selection dialog closes, and any teacher picked earlier stays
                // selected.
                dialog.dismiss();
            }

            @Override
            public void onComplete() {
                dismissLoading();
            }
        });

        sideBarView.setOnSelectIndexItemListener(new WaveSideBarView.OnSelectIndexItemListener() {
            @Override
            public void onSelectIndexItem(String idx) {
                // Scans from the top and scrolls to the first name whose first letter matches the
                // index. If no name matches, the scroll position is left unchanged.
                for (int pos = 0; pos < contacts.size(); pos++) {
                    if (FirstLetterUtil.getFirstLetter(contacts.get(pos).username).equals(idx)) {
                        LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        mLayoutManager.scrollToPositionWithOffset(pos, 0);
                        return;
                    }
                }
            }
        });

        // 关闭
        view.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles between the teacher list and the OK button. Only one of them is visible
                // at a time.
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
                // Blocks confirming until a row has been tapped since the visitor dialog reset
                // mTeacherUid.
                if (mTeacherUid == -1) {
                    ToastUtil.show("请先选择教师！");
                    return;
                }
                visitorTvSelect.setText(teacherName);
                dialog.dismiss();
            }
        });
    }

    Bitmap bitmap;
    boolean isAttendance = false;
    List<TeacherModel> contacts = new ArrayList<>();
    ImageView visitorIvAvatar;
    TextView visitorTvAvatar;
    File visitorFile;
    int i = 0;
}
