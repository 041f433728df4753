/*
 * Response bean holding one message id, read and written through its getter and setter.
 */
package com.ml.yx.model;

public class QuestionResponseBean extends BaseBean{
    String msg_id;

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }
}
