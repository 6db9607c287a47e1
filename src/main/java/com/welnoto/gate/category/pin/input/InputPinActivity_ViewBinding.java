/*
 * Ties InputPinActivity's PinView, countdown text and image fields to the views with matching ids
 * in its layout, and later detaches them. It must be created after the layout is set, and unbind
 * may run only once.
 */
package com.welnoto.gate.category.pin.input;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.welnoto.gate.R;
import com.welnoto.gate.base.BaseTopActivity_ViewBinding;
import com.welnoto.gate.view.PinView;

public class InputPinActivity_ViewBinding extends BaseTopActivity_ViewBinding {
  private InputPinActivity target;

  public InputPinActivity_ViewBinding(InputPinActivity target) {
    // The decor view is the root searched for ids, so the content view must already be in place.
    this(target, target.getWindow().getDecorView());
  }

  public InputPinActivity_ViewBinding(InputPinActivity target, View source) {
    super(target, source);

    this.target = target;

    // Throws if the id is missing or the view has another class; the quoted text names the field
    // in that error.
    target.mPinView = Utils.findRequiredViewAsType(source, R.id.pinView, "field 'mPinView'", PinView.class);
    target.mTvTime = Utils.findRequiredViewAsType(source, R.id.tv_time_cut, "field 'mTvTime'", TextView.class);
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'mImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    InputPinActivity target = this.target;
    // A cleared target marks the binding as spent, so a second unbind fails loudly instead of
    // running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPinView = null;
    target.mTvTime = null;
    target.mImageView = null;

    super.unbind();
  }
}
