/*
 * Generic reply wrapper: only the payload has a getter, while code and msg have none.
 */
package com.thl.waterframe.bean.base;

/**
 * 数据外壳：{"code":0,"msg":"","data":...}
 */
public class BaseModel<T> {
    private int code;
    private String msg;
    private T data;

    public T getData() {
        return data;
    }
}
