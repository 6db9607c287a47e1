// Stand-in for OkGo 3's base request: url, params, headers and a
// converter; execute() sends it through OkHttp and converts the response.
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.adapter.CallAdapter;
import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.model.HttpParams;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request<T, R>> {

    protected final String url;
    protected final HttpParams params = new HttpParams();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private Converter<T> converter;

    protected Request(String url) {
        this.url = url;
    }

    public R params(HttpParams params) {
        this.params.urlParams.putAll(params.urlParams);
        this.params.fileParams.putAll(params.fileParams);
        return (R) this;
    }

    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    public R converter(Converter<T> converter) {
        this.converter = converter;
        return (R) this;
    }

    public <E> E adapt(CallAdapter<T, E> adapter) {
        return adapter.adapt(this);
    }

    protected abstract okhttp3.Request.Builder builder();

    public Call newCall() {
        okhttp3.Request.Builder b = builder();
        for (Map.Entry<String, String> e : headers.entrySet()) b.header(e.getKey(), e.getValue());
        return OkGo.client.newCall(b.build());
    }

    public T convert(Call call) throws Throwable {
        try (Response response = call.execute()) {
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " " + url);
            return converter.convertResponse(response);
        }
    }
}
