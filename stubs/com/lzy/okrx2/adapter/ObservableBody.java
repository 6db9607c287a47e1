// Stand-in for okrx2's ObservableBody (com.lzy.net:okrx2): a cold
// Observable that sends the request on subscribe and emits the converted body; disposing cancels it.
package com.lzy.okrx2.adapter;

import com.lzy.okgo.adapter.CallAdapter;
import com.lzy.okgo.request.base.Request;

import io.reactivex.Observable;
import okhttp3.Call;

public class ObservableBody<T> implements CallAdapter<T, Observable<T>> {

    @Override
    public Observable<T> adapt(Request<T, ?> request) {
        return Observable.create(emitter -> {
            Call call = request.newCall();
            emitter.setCancellable(call::cancel);
            try {
                T body = request.convert(call);
                if (body == null) throw new NullPointerException("empty body");
                emitter.onNext(body);
                emitter.onComplete();
            } catch (Throwable e) {
                emitter.tryOnError(e);
            }
        });
    }
}
