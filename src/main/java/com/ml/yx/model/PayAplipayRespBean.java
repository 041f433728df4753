/*
 * Response bean whose nested DataBean holds one order's parameters, as partner, trade number,
 * subject, body, amount, notify and return URLs, together with a sign and its sign_type. Nothing
 * here computes or checks the sign; the fields are only carried as they arrive.
 */
package com.ml.yx.model;

public class PayAplipayRespBean extends BaseBean {
    public DataBean data;

    public static class DataBean {
      public String partner;
      public String seller_id;
      public String out_trade_no;
      public String subject;
      public String body;
      /**
       * Unlike every other field here, the amount is a double, so a missing value reads as 0.0
       * rather than null.
       */
      public double total_fee;
      public String service;
      public String payment_type;
      public String input_charset;
      public String it_b_pay;
      public String notify_url;
      public String sign_type;
      public String sign;
      public String return_url;

        @Override
        public String toString() {
            // Renders all fields in declaration order, quoting each string but not total_fee; a
            // null string field prints as 'null'.
            return "DataBean{" +
                    "partner='" + partner + '\'' +
                    ", seller_id='" + seller_id + '\'' +
                    ", out_trade_no='" + out_trade_no + '\'' +
                    ", subject='" + subject + '\'' +
                    ", body='" + body + '\'' +
                    ", total_fee=" + total_fee +
                    ", service='" + service + '\'' +
                    ", payment_type='" + payment_type + '\'' +
                    ", input_charset='" + input_charset + '\'' +
                    ", it_b_pay='" + it_b_pay + '\'' +
                    ", notify_url='" + notify_url + '\'' +
                    ", sign_type='" + sign_type + '\'' +
                    ", sign='" + sign + '\'' +
                    ", return_url='" + return_url + '\'' +
                    '}';
        }
    }
}
