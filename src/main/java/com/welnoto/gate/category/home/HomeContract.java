/*
 * Pairs the home screen's view callbacks with the presenter requests. PadHomeActivity implements
 * View, builds HomePresenter with itself and calls getGuardVisitorPermit and consoleGetTunnels in
 * init; setHasPermit and consoleGetTunnels(list) are the callbacks it acts on.
 */
package com.welnoto.gate.category.home;

import com.welnoto.gate.base.adapter.CommonRecyclerHolder;
import com.welnoto.gate.model.CameraModel;
import com.welnoto.gate.model.GateInfoModel;
import com.welnoto.gate.model.Schoolinfo;
import com.welnoto.gate.model.TunnelModel;

import java.util.List;

import io.reactivex.disposables.Disposable;

/**
 * 首页的 View 与 Presenter
 */
public interface HomeContract {

    interface View {
        void setPresenter(Presenter presenter);

        /**
         * In PadHomeActivity this is BaseActivity.addDisposable, so whatever is added here is
         * disposed in its onDestroy.
         */
        void addDisposable(Disposable disposable);

        void showRequestLoading();

        void dismissRequestLoading();

        void setHasPermit(boolean hasPermit);

        void getAllGateInfoSuccess(List<GateInfoModel.GateInfoItem> gateItems);

        void getAllGateInfoError();

        void getSchool(Schoolinfo schoolinfo);

        void getCameraList(List<CameraModel> list, int id);

        void getCameraListError(int errorCode);

        void setGateStatusSuccess(CommonRecyclerHolder holder);

        void openGateSuccess();

        void changeTunnelDirectSuccess();

        void consoleGetTunnels(List<TunnelModel.TunnelItem> list);
    }

    interface Presenter {
        void start();

        void getGuardVisitorPermit();

        void getAllGateInfo();

        void readIDCard();

        /**
         * Takes a row holder, which setGateStatusSuccess also receives.
         */
        void setGateStatus(long id, int type, CommonRecyclerHolder holder);

        void getSchool();

        void getCameraList(int code);

        void consoleGetTunnels();

        void openGate(int id, String direct);

        void changeTunnelDirect(int id, String direct);
    }
}
