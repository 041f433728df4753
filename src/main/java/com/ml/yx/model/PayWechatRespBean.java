/*
 * Response bean whose DataBean holds app, partner, prepay, nonce, timestamp and sign fields;
 * DataBean alone is declared Serializable.
 */
package com.ml.yx.model;

import java.io.Serializable;

public class PayWechatRespBean extends BaseBean {
    public DataBean data;

    public static class DataBean implements Serializable {
        public String appid;
        public String noncestr;
        public String packagex;
        public String partnerid;
        public String prepayid;
        public String return_url;
        public String sign;
        public String timestamp;
    }
}
