package com.common.ntesfeedback.activities;

import com.common.ntesfeedback.document.FeedbackMessage;

import java.util.List;

/**
 * The screen that shows the conversation, as the poller sees it.
 */
public interface FeedbackMessageListener {

    /**
     * New agent replies, already stored, oldest first; never empty.
     */
    void onMessagesReceived(List<FeedbackMessage> msgs);

    /**
     * Reload the conversation from the store.
     */
    void onRefreshStart();
}
