/*
 * A bottom-sheet style dialog on the CustomDialog theme. The constructor sets the window to full
 * width and content height, places it by gravity with a vertical margin, applies the
 * DialogVerticleWindowAnim animations, and decides whether outside taps dismiss it.
 */
package com.common.ntesfeedback.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.common.ntesfeedback.R;

public class ActionSheet extends Dialog {

    public ActionSheet(Context context, int gravity, float verticalMargin, boolean cancelable) {
        super(context, R.style.CustomDialog);

        applyWindowParams(gravity, verticalMargin, cancelable);
    }

    @SuppressWarnings("deprecation")
    private void applyWindowParams(int gravity, float verticalMargin, boolean cancelable) {
        setCanceledOnTouchOutside(true);

        Window window = getWindow();
        window.setWindowAnimations(R.style.DialogVerticleWindowAnim);
        // With zero decor padding the content can reach the window's edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.gravity = gravity;
        lp.verticalMargin = verticalMargin;
        window.setAttributes(lp);

        // This later call overrides the earlier true, so the cancelable argument alone decides
        // whether an outside tap dismisses the dialog.
        setCanceledOnTouchOutside(cancelable);
    }
}
