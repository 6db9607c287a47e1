/*
 * Base activity that inflates the subclass layout, binds ButterKnife views and only then calls
 * init, so init can use the bound fields. It also collects RxJava subscriptions for one-shot
 * disposal and owns a single lazily created loading dialog that every caller shares.
 */
package com.welnoto.gate.base;

import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * 所有页面的基类：设置布局、绑定控件后调用 init；管理请求的 Disposable 和加载框
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * Once dispose() has run, RxJava's CompositeDisposable disposes anything added afterwards
     * straight away.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private ProgressDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        init(savedInstanceState);
    }

    protected abstract int getLayoutId();

    protected abstract void init(Bundle savedInstanceState);

    public void addDisposable(Disposable disposable) {
        mCompositeDisposable.add(disposable);
    }

    protected void dispose() {
        mCompositeDisposable.dispose();
    }

    /**
     * Repeated calls reuse the one dialog and keep no count, so the first dismissLoading hides it
     * even if other requests are still running.
     */
    public void showLoading() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(this);
            mLoadingDialog.setMessage("加载中...");
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    public void dismissLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }
}
