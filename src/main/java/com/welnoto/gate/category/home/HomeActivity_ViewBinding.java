/*
 * Binds HomeActivity's layout fields and wires thirteen views to its single onViewClicked handler,
 * then undoes all of it in unbind. Views that carry both a field and a click are found once, cast
 * to the field type and kept for listener removal, while click-only buttons are kept here alone.
 * The constructor lets BaseTopActivity_ViewBinding bind the title view first, and unbind clears
 * this class's work before calling super.
 */
package com.welnoto.gate.category.home;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnoto.gate.R;
import com.welnoto.gate.base.BaseTopActivity_ViewBinding;
import com.welnoto.gate.view.ListEmptyView;
import com.welnoto.gate.view.alarm.AlarmView;
import com.welnoto.gate.view.attend.AttendView;
import com.welnoto.gate.view.camera.CameraView;
import com.welnoto.gate.view.cardsettings.CardSettingsView;

/**
 * ButterKnife binding for HomeActivity's views and its tool-bar click handler, on top of the base
 * class bindings.
 */
public class HomeActivity_ViewBinding extends BaseTopActivity_ViewBinding {
  /**
   * Kept apart from the base binding's private target so this class can clear HomeActivity's own
   * fields.
   */
  private HomeActivity target;

  /**
   * Views with click listeners, held only so unbind can detach each listener.
   */
  private View btnLockedView;
  private View btnTitleView;
  private View tvQuickWayView;
  private View btnResetPinView;
  private View btnCameraView;
  private View btnAttendanceView;
  private View btnVisitorView;
  private View btnSwingCardView;
  private View btnVisitorRecordView;
  private View btnLossCardRecordView;
  private View btnSkinView;
  private View btnMscControlView;
  private View btnTestView;

  /**
   * Uses the window's decor view as the search root, so the whole activity layout is searched.
   */
  public HomeActivity_ViewBinding(HomeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public HomeActivity_ViewBinding(final HomeActivity target, View source) {
    // The base binding runs first and fills mTitleView before the fields below.
    super(target, source);

    this.target = target;

    // Reused for each view that needs both a field and a click listener, or a listener only.
    View view;
    // The findRequired calls fail with an exception naming the field when the id is absent from
    // the layout, so a layout change that drops a view breaks binding here.
    target.mLayoutContent = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'mLayoutContent'", RelativeLayout.class);
    // The description string names both the field and the method; it only appears in the error
    // message if btn_locked cannot be found.
    view = Utils.findRequiredView(source, R.id.btn_locked, "field 'mLockLayout' and method 'onViewClicked'");
    // castView fails if btn_locked is not a LinearLayout, even though the click handler itself
    // accepts any View.
    target.mLockLayout = Utils.castView(view, R.id.btn_locked, "field 'mLockLayout'", LinearLayout.class);
    // Stored for unbind, which sets this listener to null.
    btnLockedView = view;
    // ButterKnife's debouncing listener drops further clicks until a re-enable it posts to the
    // main thread has run; the flag is shared by all such listeners, so a tap on another bound
    // view in that window is dropped too.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every bound button passes itself as p0, so onViewClicked has to tell the buttons apart
        // by view id.
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_title, "field 'mBtnTitle' and method 'onViewClicked'");
    // btn_title must be a RelativeLayout for this cast to succeed.
    target.mBtnTitle = Utils.castView(view, R.id.btn_title, "field 'mBtnTitle'", RelativeLayout.class);
    btnTitleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Plain field bindings: each throws at bind time if its id is absent or the view has a
    // different type.
    target.alarmView = Utils.findRequiredViewAsType(source, R.id.view_alarm, "field 'alarmView'", AlarmView.class);
    target.mLayoutAlarm = Utils.findRequiredViewAsType(source, R.id.ll_alarm, "field 'mLayoutAlarm'", LinearLayout.class);
    target.attendView = Utils.findRequiredViewAsType(source, R.id.view_attend, "field 'attendView'", AttendView.class);
    target.cameraView = Utils.findRequiredViewAsType(source, R.id.view_camera, "field 'cameraView'", CameraView.class);
    target.mCardSettingsView = Utils.findRequiredViewAsType(source, R.id.view_card_settings, "field 'mCardSettingsView'", CardSettingsView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'mEmptyView'", ListEmptyView.class);
    target.mRightContent = Utils.findRequiredViewAsType(source, R.id.ll_right_content, "field 'mRightContent'", LinearLayout.class);
    // The quick-way label is both a TextView field and a click target.
    view = Utils.findRequiredView(source, R.id.tv_quick_way, "field 'mTvQuickWay' and method 'onViewClicked'");
    target.mTvQuickWay = Utils.castView(view, R.id.tv_quick_way, "field 'mTvQuickWay'", TextView.class);
    tvQuickWayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // mIcContent is typed EditText, so et_ic_content must be an EditText or a subclass of it.
    target.mIcContent = Utils.findRequiredViewAsType(source, R.id.et_ic_content, "field 'mIcContent'", EditText.class);
    target.mIcon = Utils.findRequiredViewAsType(source, R.id.img_select_icon, "field 'mIcon'", ImageView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mRecyclerViewQuick = Utils.findRequiredViewAsType(source, R.id.recyclerView_quick, "field 'mRecyclerViewQuick'", RecyclerView.class);
    target.mSchoolIcon = Utils.findRequiredViewAsType(source, R.id.iv_schoolicon, "field 'mSchoolIcon'", ImageView.class);
    target.mSchoolName = Utils.findRequiredViewAsType(source, R.id.tv_schoolname, "field 'mSchoolName'", TextView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitle'", TextView.class);
    // From here on the buttons are click targets only: HomeActivity has no field for them and
    // reaches them only as the clicked view.
    view = Utils.findRequiredView(source, R.id.btn_reset_pin, "method 'onViewClicked'");
    btnResetPinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_camera, "method 'onViewClicked'");
    btnCameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_attendance, "method 'onViewClicked'");
    btnAttendanceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_visitor, "method 'onViewClicked'");
    btnVisitorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_swing_card, "method 'onViewClicked'");
    btnSwingCardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_visitor_record, "method 'onViewClicked'");
    btnVisitorRecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_loss_card_record, "method 'onViewClicked'");
    btnLossCardRecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_skin, "method 'onViewClicked'");
    btnSkinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_msc_control, "method 'onViewClicked'");
    btnMscControlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The last click target; btnTestView is detached like the others in unbind.
    view = Utils.findRequiredView(source, R.id.btn_test, "method 'onViewClicked'");
    btnTestView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Copying to a local and nulling this.target first guards against a double unbind.
    HomeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these drops the activity's references to the views, so they are not used after
    // unbinding.
    target.mLayoutContent = null;
    target.mLockLayout = null;
    target.mBtnTitle = null;
    target.alarmView = null;
    target.mLayoutAlarm = null;
    target.attendView = null;
    target.cameraView = null;
    target.mCardSettingsView = null;
    target.mEmptyView = null;
    target.mRightContent = null;
    target.mTvQuickWay = null;
    target.mIcContent = null;
    target.mIcon = null;
    target.mRecyclerView = null;
    target.mRecyclerViewQuick = null;
    target.mSchoolIcon = null;
    target.mSchoolName = null;
    target.mTitle = null;

    // Each listener is removed before its view reference is dropped; otherwise the views would
    // keep calling onViewClicked on the old activity.
    btnLockedView.setOnClickListener(null);
    btnLockedView = null;
    btnTitleView.setOnClickListener(null);
    btnTitleView = null;
    tvQuickWayView.setOnClickListener(null);
    tvQuickWayView = null;
    btnResetPinView.setOnClickListener(null);
    btnResetPinView = null;
    btnCameraView.setOnClickListener(null);
    btnCameraView = null;
    btnAttendanceView.setOnClickListener(null);
    btnAttendanceView = null;
    btnVisitorView.setOnClickListener(null);
    btnVisitorView = null;
    btnSwingCardView.setOnClickListener(null);
    btnSwingCardView = null;
    btnVisitorRecordView.setOnClickListener(null);
    btnVisitorRecordView = null;
    btnLossCardRecordView.setOnClickListener(null);
    btnLossCardRecordView = null;
    btnSkinView.setOnClickListener(null);
    btnSkinView = null;
    btnMscControlView.setOnClickListener(null);
    btnMscControlView = null;
    btnTestView.setOnClickListener(null);
    btnTestView = null;

    // super.unbind runs last and clears mTitleView; its own target is still set, so it does not
    // throw.
    super.unbind();
  }
}
