/*
 * A LinearLayout that passes every size change to a single ResizeListener, after its own handling.
 * This lets a screen react to its height or width changing; passing null stops the notifications.
 */
package com.common.ntesfeedback.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class KeyboardListenLayout extends LinearLayout {

	private ResizeListener sizeChangeListener;

    public KeyboardListenLayout(Context context) {
        super(context);
    }

    public KeyboardListenLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(sizeChangeListener != null) {
        	sizeChangeListener.onSizeChanged(w, h, oldw, oldh);
        }
    }
    
    public void setOnResizeListener(ResizeListener listener) {
    	this.sizeChangeListener = listener;
    }
}
