/*
 * Finishes a picture send with the same status, id swap, store and refresh steps as a text send,
 * except that success also needs a retdesc other than "response_server_error".
 */
package com.common.ntesfeedback.activities;

import com.common.ntesfeedback.document.FeedbackMessage;

import java.util.Date;

import plugin.feedback.MessageStore;
import plugin.feedback.Logger;
import plugin.feedback.ResultListener;
import plugin.feedback.TaskResult;

/**
 * 发送图片回调
 */
class SendPictureCallback implements ResultListener {
    final ServiceActivity activity;
    final FeedbackMessage message;

    SendPictureCallback(ServiceActivity activity, FeedbackMessage message) {
        this.activity = activity;
        this.message = message;
    }


    @Override
    public void onResult(TaskResult msgResponse) {

        if (msgResponse.isSuccess()) {
            String responseString = msgResponse.getRetdesc();
            // A success flag with this retdesc still counts as a failure and sets status 1.
            if (!responseString.equals("response_server_error")) {
                message.setSendStatus(2);
                message.setCreateTime(activity.fullDateFormat.format(new Date()));
                MessageStore.getInstance().removeMessage(message.getMsgId());
                // The pipe is escaped because split takes a regex; retdesc must contain a '|', and
                // "a|b|c" yields "b" as the new id.
                responseString = responseString.split("\\|")[1];
                message.setMsgId(responseString);

                if (!activity.poller.isPolling()) {
                    activity.poller.setPolling(true);
                }

                Logger.debug("图片发送", "图片发送成功");
            } else {
                message.setSendStatus(1);
                Logger.debug("图片发送", "图片发送失败");
            }
        } else {
            message.setSendStatus(1);
            Logger.debug("图片发送", "图片发送失败");
        }
        // Saved in every case, under the server id on success or under the local id otherwise.
        MessageStore.getInstance().saveMessage(message);
        activity.scrollToBottom();
        activity.adapter.notifyDataSetChanged();
        activity.refreshView.stopRefresh();
    }
}
