/*
 * Holds the platform's JSON reply envelope, which Gson fills field by field and JsonConvert checks
 * for a nonzero code.
 */
package com.welnoto.gate.net;

import java.io.Serializable;

/**
 * 平台接口的返回外壳：{"code":0,"msg":"ok","data":...}，code 不为 0 表示失败
 */
public class LslResponse<T> implements Serializable {

    public int code;
    public String msg;
    public T data;

    @Override
    public String toString() {
        return "LslResponse{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }
}
