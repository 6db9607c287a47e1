/*
 * Connects PadHomeActivity's school icon, school name and gate list fields to views in its layout
 * on construction. On unbind it nulls those fields before letting the parent binding release its
 * own views.
 */
package com.welnoto.gate.category.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.welnoto.gate.R;
import com.welnoto.gate.base.PadBaseTopActivity_ViewBinding;

public final class PadHomeActivity_ViewBinding extends PadBaseTopActivity_ViewBinding {
  private PadHomeActivity target;

  public PadHomeActivity_ViewBinding(PadHomeActivity target) {
    // With no explicit root, lookups search the whole window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public PadHomeActivity_ViewBinding(PadHomeActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing or the view has
    // another type.
    target.schoolIconIv = Utils.findRequiredViewAsType(source, R.id.iv_schoolicon, "field 'schoolIconIv'", ImageView.class);
    target.schoolNameTv = Utils.findRequiredViewAsType(source, R.id.tv_schoolname, "field 'schoolNameTv'", TextView.class);
    target.gateRv = Utils.findRequiredViewAsType(source, R.id.gateRv, "field 'gateRv'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    PadHomeActivity target = this.target;
    // A second unbind is rejected; the target is cleared first so that this check holds next time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.schoolIconIv = null;
    target.schoolNameTv = null;
    target.gateRv = null;

    super.unbind();
  }
}
