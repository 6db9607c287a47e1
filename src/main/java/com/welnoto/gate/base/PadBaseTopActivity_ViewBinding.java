/*
 * Adds no bindings of its own; both constructors defer to BaseTopActivity_ViewBinding, which binds
 * the title view.
 */
package com.welnoto.gate.base;

import android.view.View;

public class PadBaseTopActivity_ViewBinding extends BaseTopActivity_ViewBinding {

  public PadBaseTopActivity_ViewBinding(PadBaseTopActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PadBaseTopActivity_ViewBinding(PadBaseTopActivity target, View source) {
    super(target, source);
  }
}
