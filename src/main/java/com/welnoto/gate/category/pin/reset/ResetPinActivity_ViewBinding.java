/*
 * Ties ResetPinActivity's old and new PinView fields to their layout views and routes taps on the
 * reset button to onViewClicked. unbind reverses both, once.
 */
package com.welnoto.gate.category.pin.reset;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnoto.gate.R;
import com.welnoto.gate.base.BaseTopActivity_ViewBinding;
import com.welnoto.gate.view.PinView;

public class ResetPinActivity_ViewBinding extends BaseTopActivity_ViewBinding {
  private ResetPinActivity target;

  /**
   * Held so unbind can detach the click listener from the same button.
   */
  private View view7f090073;

  public ResetPinActivity_ViewBinding(ResetPinActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ResetPinActivity_ViewBinding(final ResetPinActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mPinViewOld = Utils.findRequiredViewAsType(source, R.id.pinView, "field 'mPinViewOld'", PinView.class);
    target.mPinViewNew = Utils.findRequiredViewAsType(source, R.id.pinView_new, "field 'mPinViewNew'", PinView.class);
    // Throws if the button is absent; the quoted text names the handler method in that error.
    view7f090073 = Utils.findRequiredView(source, R.id.btn_reset, "method 'onViewClicked'");
    // The debouncing listener drops a second tap that arrives before the first has been handled,
    // so a double tap cannot save and launch the home screen twice.
    view7f090073.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ResetPinActivity target = this.target;
    // A second unbind fails here instead of touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPinViewOld = null;
    target.mPinViewNew = null;

    // Detaching the listener stops a late tap from calling into an activity whose fields are now
    // null.
    view7f090073.setOnClickListener(null);
    view7f090073 = null;

    super.unbind();
  }
}
