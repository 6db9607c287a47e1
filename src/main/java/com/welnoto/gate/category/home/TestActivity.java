/*
 * Implements HomeContract.View as a bare test screen. On init it builds a HomePresenter with
 * itself as the view and at once asks it to change a tunnel's direction. The callbacks that carry
 * school, camera or tunnel data, or report success, only write to the log at error level under the
 * tag testc. Every other callback is empty, so errors, loading states and gate results are
 * ignored.
 */
package com.welnoto.gate.category.home;

import android.os.Bundle;
import android.util.Log;

import com.welnoto.gate.R;
import com.welnoto.gate.base.BaseActivity;
import com.welnoto.gate.base.adapter.CommonRecyclerHolder;
import com.welnoto.gate.model.CameraModel;
import com.welnoto.gate.model.GateInfoModel;
import com.welnoto.gate.model.Schoolinfo;
import com.welnoto.gate.model.TunnelModel;

import java.util.List;

public class TestActivity extends BaseActivity implements HomeContract.View {
    private HomePresenter mPresenter;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_activity;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // setPresenter is empty, so the presenter created here is the only one the screen keeps.
        mPresenter = new HomePresenter(this);
        // Fixed tunnel id and direction; the request is sent on every init, with no user action.
        mPresenter.changeTunnelDirect(48, "arrive");
    }

    @Override
    public void getSchool(Schoolinfo schoolinfo) {
        if (schoolinfo != null) {
            Log.e("testc", "school:" + schoolinfo.schoolname + "ip:" + schoolinfo.clientip);
        }
    }

    @Override
    public void getCameraList(List<CameraModel> list, int id) {
        // Empty or null lists log nothing; otherwise each camera gets one line with its id, name
        // and url.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                Log.e("testc", "id:" + list.get(i).id + ",name:" + list.get(i).name + ",url:" + list.get(i).url);
            }
        }
    }

    @Override
    public void getCameraListError(int errorCode) {

    }

    @Override
    public void getAllGateInfoSuccess(List<GateInfoModel.GateInfoItem> gateItems) {

    }

    @Override
    public void getAllGateInfoError() {

    }

    @Override
    public void setGateStatusSuccess(CommonRecyclerHolder holder) {

    }

    @Override
    public void setHasPermit(boolean hasPermit) {

    }

    @Override
    public void setPresenter(HomeContract.Presenter presenter) {

    }

    @Override
    public void showRequestLoading() {

    }

    @Override
    public void dismissRequestLoading() {

    }

    @Override
    public void openGateSuccess() {
        Log.e("testc", "打开成功！");
    }

    @Override
    public void changeTunnelDirectSuccess() {
        Log.e("testc", "切换成功！");
    }

    @Override
    public void consoleGetTunnels(List<TunnelModel.TunnelItem> list) {
        // Same pattern as the camera list: nothing is logged for null or empty input, and each
        // tunnel gets one line with its id and name.
        if (list != null && (list != null && list.size() > 0)) {
            for (int i = 0; i < list.size(); i++) {
                Log.e("testc", "通道ID:" + list.get(i).tunnel_id + "通道名称:" + list.get(i).name);
            }
        }
    }
}
