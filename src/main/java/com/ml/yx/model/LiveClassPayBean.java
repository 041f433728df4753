/*
 * A response bean that adds one read-only string, payStr, to code and msg.
 */
package com.ml.yx.model;

public class LiveClassPayBean extends BaseBean {
    private String payStr;

    public String getPayStr() {
        return payStr;
    }
}
