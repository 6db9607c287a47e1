/*
 * Wraps a PopupWindow whose content view and size come from the builder. Each call to create makes
 * a new window; showAsDropDown places it under an anchor, and dissmiss closes it.
 */
package com.welnoto.gate.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * PopupWindow built with PopupWindowBuilder; a touch outside closes it.
 */
public class CustomPopWindow {

    private final PopupWindow mPopupWindow;

    private CustomPopWindow(View view, int width, int height) {
        // Focusable, so the popup takes key and touch focus while it is shown.
        mPopupWindow = new PopupWindow(view, width, height, true);
        // Transparent background. On older platform versions a PopupWindow needs a background
        // before an outside touch can dismiss it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setOutsideTouchable(true);
    }

    public CustomPopWindow showAsDropDown(View anchor, int xOff, int yOff) {
        // Returns this so creating and showing can be chained.
        mPopupWindow.showAsDropDown(anchor, xOff, yOff);
        return this;
    }

    public void dissmiss() {
        mPopupWindow.dismiss();
    }

    public static class PopupWindowBuilder {
        private View mView;
        /**
         * Width and height stay 0 unless size is called. Pass pixel sizes or
         * ViewGroup.LayoutParams constants such as WRAP_CONTENT.
         */
        private int mWidth;
        private int mHeight;

        public PopupWindowBuilder(Context context) {
        }

        public PopupWindowBuilder setView(View view) {
            mView = view;
            return this;
        }

        public PopupWindowBuilder size(int width, int height) {
            mWidth = width;
            mHeight = height;
            return this;
        }

        public CustomPopWindow create() {
            return new CustomPopWindow(mView, mWidth, mHeight);
        }
    }
}
