/*
 * Connects PadHomeLegacyActivity's school header, record list, alarm area and content layout
 * fields to layout views, and routes taps on the clock image to the activity's onViewClicked.
 * Unbind nulls every field, detaches the click listener and then lets the parent binding release
 * its views; a second unbind throws.
 */
package com.welnoto.gate.category.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnoto.gate.R;
import com.welnoto.gate.base.PadBaseTopActivity_ViewBinding;
import com.welnoto.gate.view.padalarm.PadAlarmView;

public class PadHomeLegacyActivity_ViewBinding extends PadBaseTopActivity_ViewBinding {
  private PadHomeLegacyActivity target;

  /**
   * Held only so unbind can remove the click listener, whose anonymous class keeps a reference to
   * the activity.
   */
  private View imgClockView;

  public PadHomeLegacyActivity_ViewBinding(PadHomeLegacyActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PadHomeLegacyActivity_ViewBinding(final PadHomeLegacyActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws an exception naming the field if the id is absent or the view has a
    // different type, so the layout must contain all six views.
    target.mSchoolIcon = Utils.findRequiredViewAsType(source, R.id.iv_schoolicon, "field 'mSchoolIcon'", ImageView.class);
    target.mSchoolName = Utils.findRequiredViewAsType(source, R.id.tv_schoolname, "field 'mSchoolName'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mLayoutAlarm = Utils.findRequiredViewAsType(source, R.id.ll_alarm, "field 'mLayoutAlarm'", LinearLayout.class);
    target.alarmView = Utils.findRequiredViewAsType(source, R.id.view_alarm, "field 'alarmView'", PadAlarmView.class);
    target.mLayoutContent = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'mLayoutContent'", RelativeLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.img_clock, "method 'onViewClicked'");
    imgClockView = view;
    // The debouncing listener drops a further click that arrives before the previous one has been
    // handled, so a quick double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    PadHomeLegacyActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSchoolIcon = null;
    target.mSchoolName = null;
    target.mRecyclerView = null;
    target.mLayoutAlarm = null;
    target.alarmView = null;
    target.mLayoutContent = null;

    imgClockView.setOnClickListener(null);
    imgClockView = null;

    super.unbind();
  }
}
