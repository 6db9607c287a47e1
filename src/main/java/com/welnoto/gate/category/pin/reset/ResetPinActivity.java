/*
 * Sets a new PIN from two matching entries. Each PinView listener stores its latest completed
 * value in pin1 or pin2, and the reset button handler compares them. On a match the value is saved
 * under the same preferences key InputPinActivity checks, and the screen moves to HomeActivity. On
 * a mismatch both fields are cleared and nothing is stored.
 */
package com.welnoto.gate.category.pin.reset;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnoto.gate.R;
import com.welnoto.gate.base.BaseTopActivity;
import com.welnoto.gate.category.home.HomeActivity;
import com.welnoto.gate.view.PinView;

import net.ischool.isus.log.Syslog;

/**
 * 类描述：重新设置PIN码
 */
public class ResetPinActivity extends BaseTopActivity {

    // 成员变量定义区域：
    String pin1, pin2;
    @BindView(R.id.pinView)
    PinView mPinViewOld;
    @BindView(R.id.pinView_new)
    PinView mPinViewNew;


    // 生命周期方法：
    @Override
    protected int getLayoutId() {
        return R.layout.activity_reset_pin;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        Syslog.logI("进入到设置PIN码页面！");
        mPinViewOld.setPinViewEventListener(new PinView.PinViewEventListener() {
            @Override
            public void onDataEntered(PinView pinView, boolean isEmpty) {
                // Keeps only the last completed entry; nothing is written to preferences until the
                // button is pressed.
                pin1 = pinView.getValue();
            }
        });
        mPinViewNew.setPinViewEventListener(new PinView.PinViewEventListener() {
            @Override
            public void onDataEntered(PinView pinView, boolean isEmpty) {
                pin2 = pinView.getValue();
            }
        });
    }

    // 事件处理方法定义区域：
    @OnClick(R.id.btn_reset)
    public void onViewClicked() {
        // The null check stops two never-completed fields from passing, since TextUtils.equals
        // treats two nulls as equal.
        if (pin1 == null || !TextUtils.equals(pin1, pin2)) {
            Toast.makeText(getApplicationContext(), "两次输入的PIN码不一致！", Toast.LENGTH_SHORT).show();
            mPinViewNew.clearValue();
            mPinViewOld.clearValue();
            return;
        }

        // 关闭键盘
        hideKeyboard();
        // 将输入的PIN码存储起来
        SharedPreferences preferences = getSharedPreferences("com.welnoto.gate.config.GlobalConfig.PREFERENCES_KEY", MODE_PRIVATE);
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // the next read by InputPinActivity sees the new PIN.
        preferences.edit().putString("com.welnoto.gate.config.GlobalConfig.PIN_KEY", pin1).apply();
        Syslog.logI("PIN码设置成功！准备进入到主页！");
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}
