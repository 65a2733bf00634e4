package com.common.ntesfeedback.activities;

import com.common.ntesfeedback.document.FeedbackMessage;
import com.common.ntesfeedback.requests.PollFeedbackRequest;

import java.util.List;

import plugin.feedback.MessageStore;
import plugin.feedback.ResultListener;
import plugin.feedback.TaskResult;

/**
 * Stores the agents' new replies, hands them to the screen, and asks for the next poll after
 * pollInterval while polling is on.
 */
class PollCallback implements ResultListener {
    final FeedbackPoller poller;

    PollCallback(FeedbackPoller poller) {
        this.poller = poller;
    }

    @Override
    public void onResult(TaskResult result) {
        if (result.isSuccess()) {
            List<FeedbackMessage> msgs = ((PollFeedbackRequest.PollResult) result).messages;
            for (FeedbackMessage msg : msgs) {
                MessageStore.getInstance().saveMessage(msg);
            }
            FeedbackMessageListener listener = poller.getListener();
            if (!msgs.isEmpty() && listener != null) {
                listener.onMessagesReceived(msgs);
            }
        }
        if (poller.isPolling()) {
            poller.scheduleNextPoll();
        }
    }
}
