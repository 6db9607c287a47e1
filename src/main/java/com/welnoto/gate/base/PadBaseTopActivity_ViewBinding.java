package com.welnoto.gate.base;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.gate.R;
import com.welnoto.gate.view.TitleView;

public class PadBaseTopActivity_ViewBinding implements Unbinder {
  private PadBaseTopActivity target;

  public PadBaseTopActivity_ViewBinding(PadBaseTopActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PadBaseTopActivity_ViewBinding(PadBaseTopActivity target, View source) {
    this.target = target;

    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'mTitleView'", TitleView.class);
  }

  @Override
  public void unbind() {
    PadBaseTopActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
  }
}
