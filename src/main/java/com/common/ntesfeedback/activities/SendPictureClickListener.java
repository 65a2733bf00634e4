/*
 * Dialog button handler that builds an outgoing picture message from the chosen image path and
 * hands it to the activity to send.
 */
package com.common.ntesfeedback.activities;

import android.content.DialogInterface;

import com.common.ntesfeedback.document.FeedbackMessage;
import com.common.ntesfeedback.sendpicture.PictureCache;

import java.util.Date;

/**
 * 发送图片监听
 */
class SendPictureClickListener implements DialogInterface.OnClickListener {
    final ServiceActivity activity;
    final String imagePath;

    SendPictureClickListener(ServiceActivity activity, String imagePath) {
        this.activity = activity;
        this.imagePath = imagePath;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        FeedbackMessage message = new FeedbackMessage();
        // A local id taken from the current millisecond; SendPictureCallback removes the stored
        // copy under this id before adopting the server's.
        message.setMsgId("" + System.currentTimeMillis());
        message.setMessage("发送图片");
        message.setCreateTime(activity.fullDateFormat.format(new Date()));
        message.setSendPic(true);
        message.setIsUser(true);
        message.setImage(PictureCache.loadImage(imagePath));
        message.setImageUrl(imagePath);
        activity.sendPictureMessage(message);
    }
}
