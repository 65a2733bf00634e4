/*
 * Collects gravity (bottom by default), vertical margin (0 by default) and cancelable (true by
 * default) for ActionSheet; each build call creates a new dialog from the current values.
 */
package com.common.ntesfeedback.view;

import android.content.Context;
import android.view.Gravity;

public class ActionSheetBuilder {

    protected Context context;

    protected int gravity = Gravity.BOTTOM;
    protected float verticalMargin;
    protected boolean cancelable = true;

    public ActionSheetBuilder(Context context) {
        this.context = context;
    }

    public ActionSheet build() {
        return new ActionSheet(context, gravity, verticalMargin, cancelable);
    }

    public ActionSheetBuilder setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }
}
