package com.ml.yx.model;

/**
 * Base of every response bean: code 0 means success, msg says what happened.
 */
public class BaseBean {
    public int code;
    public String msg;

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return code == 0;
    }
}
