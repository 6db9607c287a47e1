/*
 * Parses the HTTP response body into T with Gson and throws when the parsed value is an
 * LslResponse whose code is nonzero.
 */
package com.welnoto.gate.net;

import com.google.gson.Gson;
import com.lzy.okgo.convert.Converter;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

/**
 * 用法：new JsonConvert<LslResponse<X>>(){}，类型取自匿名子类的泛型父类。
 * code 不为 0 时抛出异常（消息为 msg），由 onError 处理
 */
public class JsonConvert<T> implements Converter<T> {

    @Override
    public T convertResponse(Response response) throws Throwable {
        // A plain new JsonConvert<X>() has Object as its superclass, which is not parameterized,
        // so this cast throws ClassCastException.
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        T t = new Gson().fromJson(response.body().charStream(), type);
        if (t instanceof LslResponse && ((LslResponse) t).code != 0) {
            throw new IllegalStateException(((LslResponse) t).msg);
        }
        return t;
    }
}
