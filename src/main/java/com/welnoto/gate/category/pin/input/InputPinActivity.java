/*
 * Lets the user past this screen only with the PIN saved in private SharedPreferences. The PinView
 * reports each completed entry to onDataEntered, which compares it with the stored value. A match
 * hides the keyboard, opens HomeActivity with a zoom transition and closes this screen. A miss
 * clears the field, blocks input and starts a MyTimeCount lockout. The timer's ticks show the
 * remaining seconds, and its finish swaps the text back for the image and re-enables input. The
 * failure counter and the current timer are the state shared between the callback and the timer.
 */
package com.welnoto.gate.category.pin.input;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.welnoto.gate.R;
import com.welnoto.gate.ResourceHelper;
import com.welnoto.gate.base.BaseTopActivity;
import com.welnoto.gate.category.home.HomeActivity;
import com.welnoto.gate.view.PinView;

import net.ischool.isus.log.Syslog;

/**
 * 类描述：输入Pin码的页面
 */
public class InputPinActivity extends BaseTopActivity implements PinView.PinViewEventListener {

    // 成员变量定义区域：
    @BindView(R.id.pinView)
    PinView mPinView;
    /**
     * Carries the lockout message; it is visible only while input is blocked, taking the place of
     * mImageView.
     */
    @BindView(R.id.tv_time_cut)
    TextView mTvTime;

    /**
     * Null until the first failed entry; it is kept so a later failure can cancel the running
     * lockout before starting a new one.
     */
    MyTimeCount mTimeCount;
    @BindView(R.id.imageView)
    ImageView mImageView;

    /**
     * Counts failed entries for the life of this activity and is never reset here, so once it
     * reaches 5 every later failure gets the long lockout.
     */
    int count = 0;

    // 生命周期方法：
    @Override
    protected int getLayoutId() {
        return R.layout.activity_input_pin;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        Syslog.logI("进入到输入Pin码页面！");
        mPinView.setPinViewEventListener(this);
        mImageView.setImageResource(ResourceHelper.INSTANCE.getMipmapId(R.mipmap.in_out_control_big));
    }

    // 重写的或者实现的方法定义区域：
    @Override
    public void onDataEntered(PinView pinView, boolean isEmpty) {
        String pin = pinView.getValue();
        // The PIN is read on every entry rather than cached, so a PIN just saved by the reset or
        // revise screen takes effect immediately.
        SharedPreferences preferences = getSharedPreferences("com.welnoto.gate.config.GlobalConfig.PREFERENCES_KEY", MODE_PRIVATE);
        // Null when no PIN has been saved; TextUtils.equals then matches only if the entry is also
        // null.
        String existedPin = preferences.getString("com.welnoto.gate.config.GlobalConfig.PIN_KEY", null);
        if (TextUtils.equals(existedPin, pin)) {
            hideKeyboard();
            Syslog.logI("Pin码输入成功，开始进入主页！");
            startActivity(new Intent(this, HomeActivity.class));
            overridePendingTransition(R.anim.screen_zoom_in, R.anim.screen_zoom_out);
            // Finishing removes this screen from the back stack, so leaving the home screen does
            // not return here.
            finish();
        } else {
            mTvTime.setVisibility(View.VISIBLE);
            mImageView.setVisibility(View.GONE);
            // First four misses lock for 5 s; the fifth miss raises count from 4 to 5, so
            // futureTime becomes 60,000 ms, and so does every miss after it.
            long futureTime = 5 * 1000;
            count++;
            mPinView.setValue("");
            if (count >= 5) {
                futureTime = 60 * 1000;
            }
            // Without cancelling, an earlier timer could finish mid-lockout and re-enable input
            // early.
            if (mTimeCount != null) {
                mTimeCount.cancel();
            }
            mTimeCount = new MyTimeCount(futureTime, 1000);
            mTimeCount.start();
            mPinView.setCanInput(false);
        }
    }

    // 内部类、接口回调定义区域：
    private class MyTimeCount extends CountDownTimer {

        public MyTimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 4,700 ms left shows as 4 seconds.
            mTvTime.setText("输入错误，" + millisUntilFinished / 1000 + "秒后再试");
        }

        @Override
        public void onFinish() {
            // Restores the normal layout, then reopens the keyboard so the user can retry without
            // tapping the field.
            mImageView.setVisibility(View.VISIBLE);
            mTvTime.setVisibility(View.GONE);
            mPinView.setCanInput(true);
            mPinView.openKeyboard();
        }
    }
}
