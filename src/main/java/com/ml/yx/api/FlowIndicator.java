package com.ml.yx.api;

import android.view.ViewGroup;

/**
 * FlowIndicator interface
 */
public interface FlowIndicator extends ViewSwitchListener {

	/**
	 * Set ViewFlow used for the FlowIndicator
	 * 
	 * @param viewFlow
	 *            ViewFlow
	 * @param count
	 *            number of views in the flow
	 */
	public void setViewFlow(ViewGroup viewFlow,int count);

	
}
