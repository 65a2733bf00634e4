/*
 * Dialog button handler that opens the activity's picture popup, whichever button was pressed.
 */
package com.common.ntesfeedback.activities;

import android.content.DialogInterface;

/**
 * 图片发送对话框监听
 */
class ServiceDialogClickListener implements DialogInterface.OnClickListener {

    final ServiceActivity activity;

    ServiceDialogClickListener(ServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.showPicturePopup();
    }
}
