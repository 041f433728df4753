package com.ml.yx.api;

import android.view.View;

/**
 * View switch listener
 */
public interface ViewSwitchListener {

	/**
	 * Called when a view has been switched
	 * 
	 * @param view
	 *            the current view
	 * @param position
	 *            the position of the current view
	 */
	public void onSwitched(View view, int position);

}
