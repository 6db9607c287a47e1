/*
 * Changes the stored PIN. init loads the saved PIN into trueValue. The first PinView sends each
 * completed entry to checkPinOld, and the second records its entry in pinNew. The button handler
 * saves pinNew under the shared PIN key only when the old PIN was confirmed and a new one entered,
 * then closes the screen. inputCorrect carries the result of the check over to the save.
 */
package com.welnoto.gate.category.pin.revise;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnoto.gate.R;
import com.welnoto.gate.base.BaseTopActivity;
import com.welnoto.gate.util.ToastUtil;
import com.welnoto.gate.view.PinView;

import net.ischool.isus.log.Syslog;

/**
 * 类描述：修改Pin码界面
 */
public class RevisePinActivity extends BaseTopActivity {

    // 成员变量定义区域：
    @BindView(R.id.pinView)
    PinView mPinViewOld;

    @BindView(R.id.pinView_new)
    PinView mPinViewNew;

    /**
     * Kept from init so the click handler writes to the same preferences file the PIN was read
     * from.
     */
    SharedPreferences mPreferences;
    String trueValue, pinNew;
    boolean inputCorrect;

    // 生命周期方法：


    @Override
    protected int getLayoutId() {
        return R.layout.activity_revise_pin;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        Syslog.logI("进到到修改Pin码页面！");
        mPreferences = getSharedPreferences("com.welnoto.gate.config.GlobalConfig.PREFERENCES_KEY", MODE_PRIVATE);
        // Falls back to an empty string when no PIN is saved, so in that case an empty old entry
        // passes the check.
        trueValue = mPreferences.getString("com.welnoto.gate.config.GlobalConfig.PIN_KEY", "");
        mPinViewOld.setPinViewEventListener(new PinView.PinViewEventListener() {
            @Override
            public void onDataEntered(PinView pinView, boolean isEmpty) {
                checkPinOld(pinView.getValue());
            }
        });
        mPinViewNew.setPinViewEventListener(new PinView.PinViewEventListener() {
            @Override
            public void onDataEntered(PinView pinView, boolean isEmpty) {
                pinNew = pinView.getValue();
            }
        });
    }

    // 功能性方法定义区域：

    // 检查旧Pin码是否输入正确
    private void checkPinOld(String pinOld) {
        // Each completed entry overwrites inputCorrect, so a correct entry followed by a wrong one
        // blocks saving again.
        if (TextUtils.equals(pinOld, trueValue)) {
            inputCorrect = true;
            ToastUtil.show("恭喜，正确输入了原PIN码！");
        } else {
            inputCorrect = false;
            mPinViewOld.clearValue();
            ToastUtil.show("原PIN输出不正确！");
        }
    }


    // 事件处理方法定义区域：
    @OnClick(R.id.btn_reset)
    public void onViewClicked() {
        // A failed old-PIN check clears both fields, so the user has to re-enter the new PIN as
        // well.
        if (!inputCorrect) {
            ToastUtil.show("请输入原来正确的PIN码");
            mPinViewNew.clearValue();
            mPinViewOld.clearValue();
            return;
        }
        // Still null if the second field never reported a completed entry.
        if (pinNew == null) {
            ToastUtil.show("请输入新PIN码");
            return;
        }
        Syslog.logI("PIN码修改成功！");
        mPreferences.edit().putString("com.welnoto.gate.config.GlobalConfig.PIN_KEY", pinNew).apply();
        finish();
    }
}
