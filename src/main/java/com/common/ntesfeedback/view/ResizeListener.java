/*
 * Receives new and old sizes from KeyboardListenLayout's onSizeChanged.
 */
package com.common.ntesfeedback.view;

public interface ResizeListener {
	
	public void onSizeChanged(int w, int h, int oldW, int oldH) ;
	

}
