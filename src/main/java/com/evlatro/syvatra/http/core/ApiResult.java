package com.evlatro.syvatra.http.core;

/**
 * A server answer with typed data: {"code":int,"msg":str,"data":...}; code 0 is success. A failed
 * call carries the server's or the transport's code and message and no data.
 */
public class ApiResult<T> {
    private final int code;
    private final String msg;
    private final T data;

    public ApiResult(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return code == 0;
    }
}
