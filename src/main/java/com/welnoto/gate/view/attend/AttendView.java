/*
 * Runs a two-step attendance entry panel. In step one, a cascading selector picks a school type,
 * then a grade, then a class, then a student. In step two, the user chooses enter or leave and a
 * photo is uploaded. The host is expected to call setListener before setAttendSize, because each
 * onSubscribe hands its Disposable over only when a listener is set. setAttendSize resizes the
 * card and calls initData, which fetches the class list, nests it into maps and builds the
 * selector. Choosing a class loads its students, choosing a student fills mAttendanceUid, and
 * Commit compresses the file from setAttendanceFile and posts the uid, type, class id and photo.
 */
package com.welnoto.gate.view.attend;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.nanchen.compresshelper.CompressHelper;
import com.nanchen.wavesidebar.FirstLetterUtil;
import com.zr.addressselector.AddressSelector;
import com.zr.addressselector.listener.OnAddressSelectedListener;
import com.zr.addressselector.model.Class;
import com.zr.addressselector.model.Grade;
import com.zr.addressselector.model.SchoolType;
import com.zr.addressselector.model.Student;
import com.welnoto.gate.AppService;
import com.welnoto.gate.R;
import com.welnoto.gate.model.ClassModel;
import com.welnoto.gate.model.LossCardModel;
import com.welnoto.gate.model.StudentListModel;
import com.welnoto.gate.model.UserInfoModel;
import com.welnoto.gate.net.LslResponse;
import com.welnoto.gate.util.SyslogUtil;
import com.welnoto.gate.util.TimeUtil;
import com.welnoto.gate.util.ToastUtil;
import com.welnoto.gate.view.ListEmptyView;
import com.welnoto.gate.view.alarm.AlarmAdapter;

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
 * The inflated layout is attached to this view itself, and child views are looked up once into
 * fields. The selection state (uid, class id, type and photo) lives in fields shared by the
 * selector callbacks and the step-two buttons.
 */
public class AttendView extends RelativeLayout {
    private static final String TAG = "AttendView";

    /**
     * Kept from the constructor and used to inflate the layout, build the AddressSelector and get
     * the compressor in the commit handler.
     */
    private Context mContext;

    private FrameLayout layoutSelectView;
    private TextView tvResult;
    private Button btnNext;
    private RelativeLayout layoutStep1;
    private LinearLayout layoutStep2;
    private LinearLayout layoutContent2;
    private ImageView ivAvatar;
    private TextView tvTime;
    private TextView tvTipsTime;
    private Button btnOut, btnEnter, btnCommit, btnBack;
    private boolean isAgree;
    private boolean isAttendance = false;

    private CardView mLayoutParent;
    private RelativeLayout mBigLayout;

    private TextView mTvTimeName;
    private TextView mTvOutTimeName;
    private RecyclerView mRecy;
    private ListEmptyView mEmptyView;
    private AlarmAdapter mAdapter;
    private ImageView mBigPhoto, mBigPhoto02;
    private TextView mName, mCardName, mCardContent, mContact, mIdenity, mMore;

    private LinearLayout mLayoutContact,
    mLayoutCard, mLayoutIndenity, mLayoutInfo, mLayoutInfo02, mLayoutMore;
    private LinearLayout layoutParent, layoutTextContent;
    private AttendViewListener mListener;
    /**
     * Host callbacks for permission, the loading indicator, subscription lifetime and the result
     * dialog. Every call site checks mListener for null first, so without a listener these effects
     * are skipped.
     */
    public interface AttendViewListener {
        void startPicture();
        /**
         * Called when Next is tapped and again whenever the avatar is tapped in step two.
         */
        void getPhotoPermission();
        void attendViewShowLoading();
        void attendViewDismissLoading();
        /**
         * Receives the Disposable of each request from its onSubscribe: the class list, every
         * student list and every attendance upload.
         */
        void addAttendanceViewDisposable(Disposable d);
        /**
         * Called with true from the upload's onNext and with false from its onError.
         */
        void showAttendanceViewResultDialog(boolean isSuccess);
    }

    // 用于选择按钮之后添加的数据

    private File mAttendanceFile;
    /**
     * 0 means no type is chosen, and Commit refuses to proceed. The Enter button sets 1 and the
     * Out button sets 2, and the value is passed unchanged to addActionAsync.
     */
    private int mAttendanceType;
    /**
     * Set only in onAddressSelected, from the student the user picked.
     */
    private long mAttendanceUid;// 学生UID
    /**
     * Set in onCountySelected as soon as a class is chosen, before its students arrive; the same
     * id is used for the student-list request.
     */
    private long mAttendanceGid;// 班级ID
    /**
     * Remembers the school type from onProvinceSelected, because onCitySelected gets only the
     * grade and needs both keys to reach the class list in the nested map.
     */
    private SchoolType mSchoolType;

    List<UserInfoModel> mUserInfoModels;
    List<LossCardModel> mVoiceLossCards;
    private UserInfoModel mCurrentUser;

    public AttendView(Context context) {
        this(context, null);
    }
    public AttendView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    /**
     * Only stores the context. Child lookup waits for onFinishInflate, because the children do not
     * exist until then.
     */
    public AttendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

    }

    /**
     * Inflating with this view as root and attachToRoot true returns this view itself, so every
     * findViewById below searches the newly added children.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_attendance_select, this, true);

        mLayoutParent = view.findViewById(R.id.cv_parent);
        layoutSelectView = view.findViewById(R.id.layout_select_view);
        tvResult = view.findViewById(R.id.tv_result);
        btnNext = view.findViewById(R.id.btn_next);
        layoutStep1 = view.findViewById(R.id.layout_step1);
        layoutStep2 = view.findViewById(R.id.layout_step2);
        layoutContent2 = view.findViewById(R.id.layout_content2);

        layoutParent = view.findViewById(R.id.layout_parent);
        layoutTextContent = view.findViewById(R.id.layout_text_content);

        mTvTimeName = view.findViewById(R.id.tv_time_name);
        mTvOutTimeName = view.findViewById(R.id.tv_out_time_name);
        ivAvatar = view.findViewById(R.id.iv_avatar);
        tvTime = view.findViewById(R.id.tv_time);
        tvTipsTime = view.findViewById(R.id.tv_time_tips);
        btnOut = view.findViewById(R.id.btn_out);
        btnEnter = view.findViewById(R.id.btn_enter);
        btnCommit = view.findViewById(R.id.btn_commit);
        btnBack = view.findViewById(R.id.btn_back);
        // Tapping the result row toggles between the selector panel and the Next button: opening
        // the panel hides Next, and closing it shows Next again.
        view.findViewById(R.id.layout_result).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layoutSelectView.getVisibility() == GONE) {
                    layoutSelectView.setVisibility(VISIBLE);
                    btnNext.setVisibility(GONE);
                } else {
                    btnNext.setVisibility(VISIBLE);
                    layoutSelectView.setVisibility(GONE);
                }
            }
        });
        // Switches from step one to step two and stamps tvTime once with the current HH:mm:ss
        // time; the time is not refreshed afterwards. It then asks the host for photo permission.
        btnNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SyslogUtil.logI("访客管理 => 点击下一步，开始调相机操作！");
                layoutStep1.setVisibility(GONE);
                layoutStep2.setVisibility(VISIBLE);
                tvTime.setText(TimeUtil.getNowTime("HH:mm:ss"));
                if (mListener != null) {
                    mListener.getPhotoPermission();
                }
                // The step-two listeners are bound on every tap of Next. setOnClickListener
                // replaces the previous listener, so repeated visits do not stack handlers.
                btnOut.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Enter and Out act as a mutually exclusive pair through their selected
                        // state, while the chosen value is kept in mAttendanceType.
                        btnEnter.setSelected(false);
                        btnOut.setSelected(true);
                        mAttendanceType = 2;
                        SyslogUtil.logI("考勤录入 => 用户点击了设置为出校时间状态！status:" + mAttendanceType);
                    }
                });
                ivAvatar.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.getPhotoPermission();
                        }
                    }
                });
                btnEnter.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnEnter.setSelected(true);
                        btnOut.setSelected(false);
                        mAttendanceType = 1;
                        SyslogUtil.logI("考勤录入 => 用户点击了设置为入校时间状态！status:" + mAttendanceType);

                    }
                });
                // The checks run in order, type first and then photo, so when neither is chosen
                // only the type message appears.
                btnCommit.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mAttendanceType == 0) {
                            ToastUtil.show("请选选择考勤类型！");
                            return;
                        }
                        if (mAttendanceFile == null) {
                            ToastUtil.show("请选择考勤照片！");
                            return;
                        }
                        if (mListener != null) {
                            mListener.attendViewShowLoading();
                        }

                        // Compression runs synchronously inside the click handler, and the
                        // compressed copy, not mAttendanceFile, is what gets uploaded.
                        File outFile = CompressHelper.getDefault(mContext).compressToFile(mAttendanceFile);

                        // 调用推送考勤信息接口
                        SyslogUtil.logI("考勤录入 => 开始推送考勤信息到服务器！");
                            // The loading indicator shown above is dismissed in onError and
                            // onComplete, not in onNext.
                            AppService.getInstance().addActionAsync(mAttendanceUid,  mAttendanceType, mAttendanceGid,
                                outFile).subscribe(new Observer<LslResponse>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    if (mListener != null) {
                                        mListener.addAttendanceViewDisposable(d);
                                    }
                                }

                                @Override
                                public void onNext(LslResponse response) {
                                    // The success dialog and the return to step one both sit
                                    // inside the listener null check, so without a listener the
                                    // panel stays on step two.
                                    SyslogUtil.logI("访客管理 => 视频服务器推送信息成功！");
                                    if (mListener != null) {
                                        mListener.showAttendanceViewResultDialog(true);
                                        layoutStep2.setVisibility(GONE);
                                        layoutStep1.setVisibility(VISIBLE);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    if (mListener != null) {
                                        mListener.attendViewDismissLoading();
                                    }
                                    // On failure the loading indicator is dismissed, the error is
                                    // logged and toasted, and the failure dialog is shown; step
                                    // two stays visible for another try.
                                    isAttendance = false;
                                    SyslogUtil.logE("访客管理 => 视频服务器推送信息失败！" + e.getMessage());
                                    ToastUtil.show("视频服务器推送信息失败！" + e.getMessage());
                                    if (mListener != null) {
                                        mListener.showAttendanceViewResultDialog(false);
                                    }
                                }

                                @Override
                                public void onComplete() {
                                    if (mListener != null) {
                                        mListener.attendViewDismissLoading();
                                    }
                                    isAttendance = false;
                                }
                            });
                    }
                });
                // Back only swaps the step visibility. The chosen type, photo file and student
                // stay in their fields for the next visit to step two.
                btnBack.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        layoutStep2.setVisibility(GONE);
                        layoutStep1.setVisibility(VISIBLE);

                    }
                });
            }
        });

    }

    /**
     * The size code picks the card width, and the height always uses the x970 dimension. Code 0
     * uses x1100, codes 1 and 4 use x880, codes 2, 3 and 5 use x660, and code 6 uses x440 plus
     * compactForSize6. Each listed case then calls initData, so any other code changes nothing and
     * loads no class data. The method needs onFinishInflate to have run, since mLayoutParent is
     * null before that.
     */
    public void setAttendSize(int size) {
        switch (size) {
            case 0:

                // getDimension returns pixels as a float, and the int cast drops the fraction.
                // getLayoutParams() is typed as ViewGroup.LayoutParams, so that constructor
                // overload is chosen, and width and height are then overwritten.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mLayoutParent.getLayoutParams());
                params.width = (int) getResources().getDimension(R.dimen.x1100_for_classbadge);
                params.height = (int) getResources().getDimension(R.dimen.x970_for_classbadge);

                mLayoutParent.setLayoutParams(params);
                initData();
                break;
            case 1:
                params = new RelativeLayout.LayoutParams(mLayoutParent.getLayoutParams());
                params.width = (int) getResources().getDimension(R.dimen.x880_for_classbadge);
                params.height = (int) getResources().getDimension(R.dimen.x970_for_classbadge);
                mLayoutParent.setLayoutParams(params);
                initData();
                break;
            case 2:
                params = new RelativeLayout.LayoutParams(mLayoutParent.getLayoutParams());
                params.width = (int) getResources().getDimension(R.dimen.x660_for_classbadge);
                params.height = (int) getResources().getDimension(R.dimen.x970_for_classbadge);
                mLayoutParent.setLayoutParams(params);
                initData();
                break;
            case 3:
                params = new RelativeLayout.LayoutParams(mLayoutParent.getLayoutParams());
                params.width = (int) getResources().getDimension(R.dimen.x660_for_classbadge);
                params.height = (int) getResources().getDimension(R.dimen.x970_for_classbadge);
                mLayoutParent.setLayoutParams(params);
                initData();
                break;
            case 4:
                params = new RelativeLayout.LayoutParams(mLayoutParent.getLayoutParams());
                params.width = (int) getResources().getDimension(R.dimen.x880_for_classbadge);
                params.height = (int) getResources().getDimension(R.dimen.x970_for_classbadge);
                mLayoutParent.setLayoutParams(params);
                initData();
                break;
            case 5:
                params = new RelativeLayout.LayoutParams(mLayoutParent.getLayoutParams());
                params.width = (int) getResources().getDimension(R.dimen.x660_for_classbadge);
                params.height = (int) getResources().getDimension(R.dimen.x970_for_classbadge);
                mLayoutParent.setLayoutParams(params);
                initData();
                break;
            case 6:
                params = new RelativeLayout.LayoutParams(mLayoutParent.getLayoutParams());
                params.width = (int) getResources().getDimension(R.dimen.x440_for_classbadge);
                params.height = (int) getResources().getDimension(R.dimen.x970_for_classbadge);
                mLayoutParent.setLayoutParams(params);
                // Only the narrowest size also tightens the inner step-two layout, and it does so
                // before the class data loads.
                compactForSize6();
                initData();
                break;
        }
    }

    /**
     * Adapts step two to the narrow card. Margins, avatar size and button widths are raw pixel
     * values, while setTextSize(float) takes scaled pixels. Most parameter objects are changed in
     * place, and layoutContent2's are set back at the end.
     */
    private void compactForSize6() {
        // 针对窄长型进行调整
        LinearLayout.LayoutParams content2Params = (LinearLayout.LayoutParams) layoutContent2.getLayoutParams();
        content2Params.setMargins(10, 30, 0, 0);
        ViewGroup.LayoutParams avatarParams = ivAvatar.getLayoutParams();
        // The avatar becomes 200 by 267 pixels, a ratio of about 3:4.
        avatarParams.width = 200;
        avatarParams.height = 267;
        LinearLayout.LayoutParams textContentParams = (LinearLayout.LayoutParams) layoutTextContent.getLayoutParams();
        textContentParams.setMargins(20, 0, 0, 0);
        tvTipsTime.setTextSize(14);
        tvTime.setTextSize(28);
        mTvTimeName.setTextSize(14);
        LinearLayout.LayoutParams outTimeNameParams = (LinearLayout.LayoutParams) mTvOutTimeName.getLayoutParams();
        outTimeNameParams.setMargins(10, 0, 0, 0);
        LinearLayout.LayoutParams timeNameParams = (LinearLayout.LayoutParams) mTvTimeName.getLayoutParams();
        timeNameParams.setMargins(0, 30, 0, 0);

        LinearLayout.LayoutParams enterParams = (LinearLayout.LayoutParams) btnEnter.getLayoutParams();
        enterParams.setMargins(0, 30, 0, 0);
        LinearLayout.LayoutParams outParams = (LinearLayout.LayoutParams) btnOut.getLayoutParams();
        outParams.setMargins(0, 30, 0, 0);
        LinearLayout.LayoutParams commitParams = (LinearLayout.LayoutParams) btnCommit.getLayoutParams();
        LinearLayout.LayoutParams backParams = (LinearLayout.LayoutParams) btnBack.getLayoutParams();
        // Commit and Back get equal 300-pixel widths so that they line up in the narrow layout.
        commitParams.width = 300;
        backParams.width = 300;
        layoutContent2.setLayoutParams(content2Params);
    }

    /**
     * 初始化数据
     */
    private void initData() {

        // Nests school type, then grade, then class list. Every row builds new SchoolType and
        // Grade objects, so rows share a key only if those objects compare equal by content. The
        // map is local and captured by the selector callbacks, so each initData call builds a
        // fresh map for a fresh selector.
        Map<SchoolType, Map<Grade, List<Class>>> map = new HashMap<>();

        SyslogUtil.logI("考勤录入页面 => 开始获取班级信息！");
        // Requests the classes of the school id stored in PreferenceManager. The doOnSubscribe
        // consumer does nothing; the Disposable reaches the host through onSubscribe.
        AppService.getInstance().getSchoolClassList(PreferenceManager.Companion.getInstance().getSchoolId())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                    }
                }).subscribe(new Observer<List<ClassModel>>() {

            @Override
            public void onSubscribe(Disposable d) {
                if (mListener != null) {
                    mListener.addAttendanceViewDisposable(d);
                }
            }

            @Override
            public void onNext(List<ClassModel> classModels) {
                SyslogUtil.logI("获取班级数据列表成功！有" + classModels.size() + "条数据！");
                Log.e(TAG,"获取班级数据列表成功！" + classModels.toString());
                // Example: a row with nj 7 and bj 3 gives the grade name 7级 and the class 3班,
                // carrying gid model.id. A later row with the same degree and nj is appended to
                // that same list, while a new degree or nj first creates the missing map level.
                for (ClassModel model : classModels) {
                    SchoolType school = new SchoolType();
                    school.degree = model.degree;
                    school.degreeValue = model.degreeValue;

                    Grade grade = new Grade();
                    grade.nj_name = model.nj + "级";

                    Class schoolClass = new Class();
                    schoolClass.gid = model.id;
                    schoolClass.bj_name = model.bj + "班";
                    if (map.containsKey(school)) {
                        if (map.get(school).containsKey(grade)) {
                            map.get(school).get(grade).add(schoolClass);
                        } else {
                            map.get(school).put(grade, new ArrayList<Class>());
                            map.get(school).get(grade).add(schoolClass);
                        }
                    } else {
                        map.put(school, new HashMap<Grade, List<Class>>());
                        map.get(school).put(grade, new ArrayList<Class>());
                        map.get(school).get(grade).add(schoolClass);
                    }
                }


                // A new selector is built on every successful load. School types and grades are
                // handed to it in HashMap key-set order, which need not match the server's order.
                final AddressSelector selector = new AddressSelector(mContext);
                selector.setSchoolTypes(new ArrayList<>(map.keySet()));
                selector.setOnAddressSelectedListener(new OnAddressSelectedListener() {
                    @Override
                    public void onAddressSelected(SchoolType school, Grade grade, Class schoolClass, Student student) {
                        // With no student chosen, nothing is recorded, and the panel stays open
                        // with Next hidden.
                        if(student == null) {
                            return;
                        }
                        // The result joins the four names with spaces, such as the degree, then
                        // 7级, then 3班, then the student's name.
                        String result = school.degree + " " + grade.nj_name + " " + schoolClass.bj_name + " " + student.name;
                        tvResult.setText(result);
                        // 获取学生的uid等一些信息
                        mAttendanceUid = student.uid;

                        SyslogUtil.logI("「考勤录入」=> 选择学生成功：" + result + "uid为：" + mAttendanceUid + "");
                        layoutSelectView.setVisibility(GONE);
                        btnNext.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onProvinceSelected(SchoolType school) {
                        // 选择学校 => 获取学校对应的年级
                        mSchoolType = school;
                        // The grades offered are the key set of this school type's inner map.
                        selector.setGrades(new ArrayList<>(map.get(school).keySet()));
                    }

                    // Looks up classes with the stored mSchoolType plus this grade, which relies
                    // on onProvinceSelected having run first on the same selector.
                    @Override
                    public void onCitySelected(Grade grade) {
                        // 选择年级 => 获取年级对应的班级
                        selector.setClasses(map.get(mSchoolType).get(grade));
                    }

                    @Override
                    public void onCountySelected(Class schoolClass) {
                        // 选择班级 => 获取班级对应的学生
                        mAttendanceGid = schoolClass.gid;
                        SyslogUtil.logI("「考勤录入」=> 选中了班级，班级ID为：" + mAttendanceGid + ",开始获取学生列表接口！");
                        // Every class selection starts a new student request, and each response
                        // replaces the selector's student level.
                        AppService.getInstance().getClassStudentListInfo(mAttendanceGid)
                                .subscribe(new Observer<List<StudentListModel.StudentModel>>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        if (mListener != null) {
                                            mListener.addAttendanceViewDisposable(d);
                                        }
                                    }

                                    @Override
                                    public void onNext(List<StudentListModel.StudentModel> students) {
                                        // An empty class leaves the selector's student level
                                        // untouched and only shows a toast, so the user can choose
                                        // another class.
                                        if (students.size() == 0) {
                                            SyslogUtil.logI("当前班级没有学生！提示用户更换班级！");
                                            ToastUtil.show("当前班级没有学生，请更换班级！");
                                            return;
                                        }
                                        List<Student> selectorStudents = new ArrayList<>();
                                        for (StudentListModel.StudentModel s : students) {
                                            Student student = new Student(s.uid, s.username);
                                            selectorStudents.add(student);
                                        }
                                        // 对student进行按首字母排序
                                        Collections.sort(selectorStudents, new Comparator<Student>() {
                                            // Only the first letters are compared, using a Chinese
                                            // Collator. Collections.sort is stable, so students
                                            // who share a first letter keep the server's order.
                                            // For example, names starting with L, Z and L end up
                                            // as both L names in their original order, followed by
                                            // the Z name.
                                            @Override
                                            public int compare(Student o1, Student o2) {
                                                String firstLetter1 =  FirstLetterUtil.getFirstLetter(o1.name);
                                                String firstLetter2 =  FirstLetterUtil.getFirstLetter(o2.name);
                                                return Collator.getInstance(Locale.CHINESE).compare(firstLetter1, firstLetter2);
                                            }
                                        });

                                        // 将student添加至数据中
                                        selector.setStudents(selectorStudents);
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
                // The selector view is added only once the class list has arrived, in place of an
                // earlier one. If the request fails, the panel stays as it was.
                layoutSelectView.removeAllViews();
                layoutSelectView.addView(selector.getView());
            }

            @Override
            public void onError(Throwable e) {
                SyslogUtil.logE("访客管理 => 获取班级列表失败！" + e.getMessage());
                ToastUtil.show("获取班级列表失败！" + e.getMessage());
                if (mListener != null) {
                    mListener.attendViewDismissLoading();
                }
                isAttendance = false;
            }

            @Override
            public void onComplete() {
                if (mListener != null) {
                    mListener.attendViewDismissLoading();
                }
            }
        });
    }

    public void setIsAgree(boolean isAgree) {
        this.isAgree = isAgree;
    }




    public void setListener(AttendViewListener listener) {
        mListener = listener;
    }

    /**
     * A null bitmap is ignored and the current avatar stays.
     */
    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            ivAvatar.setImageBitmap(bitmap);
        }
    }

    /**
     * This is the only place mAttendanceFile is set, so Commit refuses to upload until the host
     * supplies a file here. Compression happens at commit time, not here.
     */
    public void setAttendanceFile(File attendanceFile) {
        mAttendanceFile = attendanceFile;
    }
}
