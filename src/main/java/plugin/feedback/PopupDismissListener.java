/*
 * Dismisses the PopupWindow it was built with, whichever view the listener is set on.
 */
package plugin.feedback;

import android.view.View;
import android.widget.PopupWindow;

/**
 * A tap on the full-screen picture closes it.
 */
class PopupDismissListener implements View.OnClickListener {
    final MessageAdapter adapter;
    final PopupWindow popup;

    PopupDismissListener(MessageAdapter adapter, PopupWindow popup) {
        this.adapter = adapter;
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        popup.dismiss();
    }
}
