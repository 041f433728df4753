/*
 * Response bean whose data carries an auto answer's content and time text.
 */
package com.ml.yx.model;

public class AutoAnwserRespBean extends BaseBean {
	public DataBean data;

    public static class DataBean {
        public String autoanswercontent;
        public String autoanwsertime;
    }
}
