/*
 * Builds the order string for Alipay's mobile secure-pay service by joining the bean's fields as
 * key="value" pairs separated by &. The service, payment type and charset pairs are fixed text and
 * do not come from the bean.
 */
package com.ml.yx.comm;

import com.ml.yx.model.PayAplipayRespBean;

public class AlipayUtils {

	public static String getOrderInfo(PayAplipayRespBean orderbean) {

		// orderbean.data must be non-null; a null field becomes the text null inside the quotes,
		// because Java string concatenation converts null that way.
		String orderInfo = "partner=" + "\"" + orderbean.data.partner + "\"";
		orderInfo += "&seller_id=" + "\"" + orderbean.data.seller_id + "\"";

		orderInfo += "&out_trade_no=" + "\"" + orderbean.data.out_trade_no + "\"";
		orderInfo += "&subject=" + "\"" + orderbean.data.subject + "\"";
		orderInfo += "&body=" + "\"" + orderbean.data.body + "\"";
		orderInfo += "&total_fee=" + "\"" + (StringUtil.convertDecimalFormatNumber(orderbean.data.total_fee)) + "\"";

		orderInfo += "&notify_url=" + "\"" + orderbean.data.notify_url + "\"";

		orderInfo += "&service=\"mobile.securitypay.pay\"";
		orderInfo += "&payment_type=\"1\"";
		orderInfo += "&_input_charset=\"utf-8\"";
		orderInfo += "&it_b_pay=" + "\"" + orderbean.data.it_b_pay + "\"";
		orderInfo += "&sign=" + "\"" + orderbean.data.sign + "\"";
		orderInfo += "&sign_type=" + "\"" + orderbean.data.sign_type + "\"";

		return orderInfo;
	}

}
