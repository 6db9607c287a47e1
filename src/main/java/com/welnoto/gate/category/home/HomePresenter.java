/*
 * Presenter for the home screen: each public method sends one request through the AppService
 * singleton, subscribes to it, and reports the outcome to the single view given at construction.
 * Most requests show a loading indicator on subscribe, pass the result to a view callback, and
 * dismiss the indicator on response, error or completion. Every subscription's Disposable goes to
 * the view through addDisposable. Every onError writes to the syslog, and several also show a
 * toast. The tunnel list request is the exception: instead of failing, it keeps retrying every
 * five seconds.
 */
package com.welnoto.gate.category.home;

import android.util.Log;

import com.welnoto.gate.AppService;
import com.welnoto.gate.base.adapter.CommonRecyclerHolder;
import com.welnoto.gate.model.CameraModel;
import com.welnoto.gate.model.GateInfoModel;
import com.welnoto.gate.model.Schoolinfo;
import com.welnoto.gate.model.TunnelModel;
import com.welnoto.gate.net.LslResponse;
import com.welnoto.gate.util.SyslogUtil;
import com.welnoto.gate.util.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HomePresenter implements HomeContract.Presenter {

    private static final String TAG = "HomePresenter";
    /**
     * The only view this presenter talks to. Every callback below reads it, so it must stay usable
     * for as long as a request issued here can still deliver a result.
     */
    private HomeContract.View mView;

    public HomePresenter(HomeContract.View view) {
        this.mView = view;
    }

    @Override
    public void start() {
    }

    @Override
    public void getGuardVisitorPermit() {
        // Permission is inferred from whether the request succeeds, with no loading indicator. Any
        // emitted response sets the flag true and any error sets it false; the response's code is
        // never checked.
        AppService.getInstance().getGuardVisitorPermit().subscribe(new Observer<LslResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                mView.addDisposable(d);
            }

            @Override
            public void onNext(LslResponse lslResponse) {
                SyslogUtil.logI("当前学校保安拥有操作访客的权限！");
                Log.e(TAG, "当前学校保安拥有操作访客的权限！");
                mView.setHasPermit(true);
            }

            @Override
            public void onError(Throwable e) {
                SyslogUtil.logE("当前学校保安不拥有操作访客权限！"+e.getMessage());
                Log.e(TAG, "当前学校保安不拥有操作访客权限！"+e.getMessage());
                mView.setHasPermit(false);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void getAllGateInfo() {
        //获取所有的闸机信息
        AppService.getInstance().getAllGateInfo().doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                mView.showRequestLoading();
            }
        }).subscribe(new Observer<List<GateInfoModel.GateInfoItem>>() {
            @Override
            public void onSubscribe(Disposable d) {
                mView.addDisposable(d);
            }

            // The loading indicator is not dismissed here. It comes down in onComplete on success
            // or in onError on failure.
            @Override
            public void onNext(List<GateInfoModel.GateInfoItem> list) {
                SyslogUtil.logI("获取所有闸机状态成功：数据为："+list);
                Log.e(TAG, "获取所有闸机状态成功：数据为："+list);
                mView.getAllGateInfoSuccess(list);
            }

            // Besides the toast, the view gets getAllGateInfoError, which carries no detail of the
            // cause.
            @Override
            public void onError(Throwable e) {
                SyslogUtil.logE("获取所有闸机状态失败："+e.getMessage());
                ToastUtil.show("获取所有闸机状态失败："+e.getMessage());
                mView.dismissRequestLoading();
                mView.getAllGateInfoError();
            }

            @Override
            public void onComplete() {
                mView.dismissRequestLoading();
            }
        });
    }

    @Override
    public void readIDCard() {

    }

    /**
     * With the shift, type 0 is sent as status 1 and type 2 as status 3, while the log lines below
     * print the unshifted type. No view callback runs on success; the view only sees the loading
     * indicator come and go.
     */
    @Override
    public void setGateStatus(long id, int type,CommonRecyclerHolder holder) {
        //设置闸机打开的状态，服务端的状态值比传入值大 1
        AppService.getInstance().setGateStatus(id,type+1).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                mView.showRequestLoading();
            }
        }).subscribe(new Observer<LslResponse<String>>() {
            @Override
            public void onSubscribe(Disposable d) {
                mView.addDisposable(d);
            }

            @Override
            public void onNext(LslResponse<String> lslResponse) {
                SyslogUtil.logI("设置闸机状态成功！闸机ID："+id+",status:"+type);
                Log.e(TAG, "onNext: "+"设置闸机状态成功！闸机ID："+id+",status:"+type);
            }

            @Override
            public void onError(Throwable e) {
                // Failure logs to both syslog and logcat, toasts the message and dismisses the
                // loading indicator. The view is not told which gate failed.
                SyslogUtil.logE("设置闸机状态失败！"+e.getMessage());
                Log.e(TAG, "onNext: "+"设置闸机状态失败！"+e.getMessage());
                ToastUtil.show("设置闸机状态失败！"+e.getMessage());
                mView.dismissRequestLoading();
            }

            @Override
            public void onComplete() {
                mView.dismissRequestLoading();
            }
        });
    }

    @Override
    public void getSchool() {
        //获取学校信息
        AppService.getInstance().getSchool().doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                mView.showRequestLoading();
            }
        }).subscribe(new Observer<LslResponse<Schoolinfo>>() {
            @Override
            public void onSubscribe(Disposable d) {
                mView.addDisposable(d);
            }

            // The view is updated only when the response code is 0 and data is non-null. Any other
            // code or a null body just dismisses the loading indicator, and onComplete then
            // dismisses it again.
            @Override
            public void onNext(LslResponse<Schoolinfo> schoolLslResponse) {
                SyslogUtil.logI("获取学校信息成功！");
                Log.e(TAG, "获取学校信息成功！");
                mView.dismissRequestLoading();
                if(schoolLslResponse.code==0){
                    if(schoolLslResponse.data==null){
                        return;
                    }
                    mView.getSchool(schoolLslResponse.data);
                }
            }

            // Errors only log and dismiss the loading indicator; the view receives no failure
            // callback for the school request.
            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "获取学校信息失败 onError:"+e.getMessage());
                SyslogUtil.logE("获取学校信息失败！"+e.getMessage());
                mView.dismissRequestLoading();
            }

            @Override
            public void onComplete() {
                mView.dismissRequestLoading();
            }
        });
    }

    /**
     * code is not sent with the request. It is carried through so the view can tell which
     * category the camera list, or its failure, belongs to.
     */
    @Override
    public void getCameraList(int code) {
        //获取校园监控相机列表信息
        AppService.getInstance().getCameraList().doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                mView.showRequestLoading();
            }
        }).subscribe(new Observer<List<CameraModel>>() {
            @Override
            public void onSubscribe(Disposable d) {
                mView.addDisposable(d);
            }

            // A null list still dismisses the loading indicator but skips the view callback.
            // Because onComplete below does nothing, dismissal depends on reaching onNext or
            // onError.
            @Override
            public void onNext(List<CameraModel> cameraModelList) {
                ToastUtil.show("获取学校监控相机列表成功!");
                SyslogUtil.logI("获取学校监控相机列表成功！");
                mView.dismissRequestLoading();
                if(cameraModelList != null){
                    Log.e(TAG, cameraModelList.toString());
                    mView.getCameraList(cameraModelList,code);
                }
            }

            // Failure reaches the view through getCameraListError with the same code, so the view
            // learns of it even though no list arrived.
            @Override
            public void onError(Throwable e) {
                SyslogUtil.logE("获取学校监控相机列表失败:"+e.getMessage());
                ToastUtil.show("获取学校监控相机列表失败!");
                mView.dismissRequestLoading();
                mView.getCameraListError(code);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 获取通道列表，请求失败时 5 秒后重试
     */
    @Override
    public void consoleGetTunnels() {
        // doOnSubscribe sits above retryWhen, so every resubscription made by a retry calls
        // showRequestLoading again.
        AppService.getInstance().consoleGetTunnels()
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        mView.showRequestLoading();
                    }
                })
                .retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(Observable<Throwable> throwableObservable) throws Exception {
                        // Each upstream error becomes a five-second timer, and when the timer
                        // emits, retryWhen resubscribes to the request. The timer never errors and
                        // no retry limit is set, so request failures are retried without end
                        // instead of reaching onError.
                        return throwableObservable.flatMap(new Function<Throwable, ObservableSource<?>>() {
                            @Override
                            public ObservableSource<?> apply(Throwable throwable) throws Exception {
                                SyslogUtil.logN("校园安全控制台获取通道列表失败,5秒后重试；错误信息:"+throwable.getMessage());
                                return Observable.timer(5, TimeUnit.SECONDS);
                            }
                        });
                    }
                })
                .map(new Function<LslResponse<TunnelModel>, List<TunnelModel.TunnelItem>>() {
                    @Override
                    public List<TunnelModel.TunnelItem> apply(LslResponse<TunnelModel> tunnelModelLslResponse) throws Exception {
                        // This map runs after retryWhen, so an exception thrown here is not
                        // retried. An example is the NullPointerException raised when data is
                        // null; it goes straight to the observer's onError below.
                        Log.e(TAG, "ip:"+tunnelModelLslResponse.data.ip);
                        return tunnelModelLslResponse.data.list;
                    }
                })
                .subscribe(new Observer<List<TunnelModel.TunnelItem>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mView.addDisposable(d);
                    }

                    @Override
                    public void onNext(List<TunnelModel.TunnelItem> tunnelItems) {
                        // A null list dismisses the loading indicator without calling the view.
                        SyslogUtil.logI("校园安全控制台获取通道列表成功！");
                        mView.dismissRequestLoading();
                        if(tunnelItems != null){
                            mView.consoleGetTunnels(tunnelItems);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        SyslogUtil.logE("校园安全控制台获取通道列表失败:"+e.getMessage());
                        Log.e(TAG, "consoleGetTunnels error:"+e.getMessage());
                        mView.dismissRequestLoading();
                    }

                    @Override
                    public void onComplete() {
                        mView.dismissRequestLoading();
                    }
                });
    }

    private void produTunnelsData() {
        List<TunnelModel.TunnelItem> list = new ArrayList<>();

        TunnelModel.TunnelItem item1 = new TunnelModel.TunnelItem();
        item1.name = "A1整栋楼所有区域1-24层/A1宿舍考勤/纯人脸识别1";
        item1.direct = "arrive";
        item1.hasGate = true;
        item1.independent = true;
        item1.tunnel_id = 43;

        TunnelModel.TunnelItem item2 = new TunnelModel.TunnelItem();
        item2.name = "A1整栋楼所有区域1-24层/A1宿舍考勤/纯人脸识别2";
        item2.direct = "arrive";
        item2.hasGate = false;
        item2.independent = true;
        item2.tunnel_id = 46;

        TunnelModel.TunnelItem item3 = new TunnelModel.TunnelItem();
        item3.name = "A1整栋楼所有区域1-24层/A1宿舍考勤/纯人脸识别3";
        item3.direct = "arrive";
        item3.hasGate = true;
        item3.independent = false;
        item3.tunnel_id = 47;

        TunnelModel.TunnelItem item4 = new TunnelModel.TunnelItem();
        item4.name = "A1整栋楼所有区域1-24层/A1宿舍考勤/纯人脸识别4";
        item4.direct = "arrive";
        item4.hasGate = true;
        item4.independent = false;
        item4.tunnel_id = 49;

        TunnelModel.TunnelItem item5 = new TunnelModel.TunnelItem();
        item5.name = "A1整栋楼所有区域1-24层/A1宿舍考勤/纯人脸识别5";
        item5.direct = "arrive";
        item5.hasGate = true;
        item5.independent = false;
        item5.tunnel_id = 50;

        TunnelModel.TunnelItem item6 = new TunnelModel.TunnelItem();
        item6.name = "A1整栋楼所有区域1-24层/A1宿舍考勤/纯人脸识别6";
        item6.direct = "arrive";
        item6.hasGate = true;
        item6.independent = false;
        item6.tunnel_id = 51;

        TunnelModel.TunnelItem item7 = new TunnelModel.TunnelItem();
        item7.name = "A1整栋楼所有区域1-24层/A1宿舍考勤/纯人脸识别7";
        item7.direct = "arrive";
        item7.hasGate = true;
        item7.independent = false;
        item7.tunnel_id = 52;

        TunnelModel.TunnelItem item8 = new TunnelModel.TunnelItem();
        item8.name = "A1整栋楼所有区域1-24层/A1宿舍考勤/纯人脸识别8";
        item8.direct = "arrive";
        item8.hasGate = true;
        item8.independent = false;
        item8.tunnel_id = 53;

        list.add(item1);
        list.add(item2);
        list.add(item3);
        list.add(item4);
        list.add(item5);
        list.add(item6);
        list.add(item7);
        list.add(item8);

        mView.consoleGetTunnels(list);
    }

    @Override
    public void openGate(int id, String direct) {
        AppService.getInstance().openGate(id,direct).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                mView.showRequestLoading();
            }
        }).subscribe(new Observer<LslResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                mView.addDisposable(d);
            }

            // Success is logged for any emitted response, but openGateSuccess runs only for a
            // non-null response with code 0. Any other code just dismisses the loading indicator.
            @Override
            public void onNext(LslResponse response) {
                SyslogUtil.logI("闸机单次打开成功！通道id:"+id+",方向:"+direct);
                mView.dismissRequestLoading();
                if(response != null && response.code==0){
                    //成功
                    mView.openGateSuccess();
                }
            }

            // Failure gets no view callback; the user sees only the retry toast.
            @Override
            public void onError(Throwable e) {
                SyslogUtil.logE("闸机单次打开失败！通道id:"+id+",方向:"+direct);
                mView.dismissRequestLoading();
                ToastUtil.show("闸机打开失败，请重试！");
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Subscribing here shows no loading indicator, yet the response and error paths below still
     * call dismissRequestLoading.
     */
    @Override
    public void changeTunnelDirect(int id, String direct) {
        AppService.getInstance().changeTunnelDirect(id,direct).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
            }
        }).subscribe(new Observer<LslResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                mView.addDisposable(d);
            }

            // As with openGate, changeTunnelDirectSuccess needs a non-null response whose code is
            // 0.
            @Override
            public void onNext(LslResponse response) {
                SyslogUtil.logI("切换通道方向成功！通道id:"+id+",方向:"+direct);
                mView.dismissRequestLoading();
                if(response != null && response.code==0){
                    //成功
                    mView.changeTunnelDirectSuccess();
                }
            }

            @Override
            public void onError(Throwable e) {
                SyslogUtil.logE("切换通道方向失败！通道id:"+id+",方向:"+direct);
                mView.dismissRequestLoading();
                ToastUtil.show("切换通道方向失败，请重试！");
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
