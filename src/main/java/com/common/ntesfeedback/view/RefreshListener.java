/*
 * RefreshableView calls this synchronously from startRefresh, passing itself.
 */
package com.common.ntesfeedback.view;

public interface RefreshListener {

	public void onRefresh(RefreshableView view);
	
}
