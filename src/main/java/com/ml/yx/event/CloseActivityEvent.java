/*
 * Event object that carries one CloseEventEnum value, CLOSE_ACTIVITY being its only constant.
 */
package com.ml.yx.event;

public class CloseActivityEvent {

	public enum CloseEventEnum {
		CLOSE_ACTIVITY;
	}

	private CloseEventEnum type;

	public CloseActivityEvent(CloseEventEnum itype) {
		type = itype;
	}

	public CloseEventEnum getType() {
		return type;
	}

}
