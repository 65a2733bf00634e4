/*
 * Finishes a text send for ServiceActivity: it sets send status 2 on success or 1 on failure,
 * swaps the local id for the server id on success, stores the message, and refreshes the list and
 * the pull-to-refresh view.
 */
package com.common.ntesfeedback.activities;

import com.common.ntesfeedback.document.FeedbackMessage;
import com.common.ntesfeedback.response.FeedbackSendResponse;

import java.util.Date;

import plugin.feedback.MessageStore;
import plugin.feedback.Logger;
import plugin.feedback.NetworkDiagnosis;
import plugin.feedback.ResultListener;
import plugin.feedback.TaskResult;

/**
 * 发送消息回调
 */
class SendMessageCallback implements ResultListener {
    final ServiceActivity activity;
    final FeedbackMessage message;

    SendMessageCallback(ServiceActivity activity, FeedbackMessage message) {
        this.activity = activity;
        this.message = message;
    }


    @Override
    public void onResult(TaskResult msgResponse) {

        if (msgResponse.isSuccess()) {
            FeedbackSendResponse response = ((FeedbackSendResponse) msgResponse);
            message.setSendStatus(2);
            message.setCreateTime(activity.fullDateFormat.format(new Date()));
            // Removal must use the old local id, so it runs before setMsgId; the save below then
            // stores the message under the server id, or under the old id after a failure.
            MessageStore.getInstance().removeMessage(message.getMsgId());
            message.setMsgId(response.getMsgId());
            // A successful send starts the poller if it is not already running.
            if (!activity.poller.isPolling()) {
                activity.poller.setPolling(true);
            }
            if (response.isNeedNetDiagno()) {
                NetworkDiagnosis.startDiagnosis(activity.getApplicationContext(), "api.example");
            }
        } else {
            message.setSendStatus(1);
        }
        Logger.debug("sendMsg", message.getMessage() + "--" + message.getMsgId());
        MessageStore.getInstance().saveMessage(message);
        activity.scrollToBottom();
        activity.adapter.notifyDataSetChanged();
        activity.refreshView.stopRefresh();
    }
}
