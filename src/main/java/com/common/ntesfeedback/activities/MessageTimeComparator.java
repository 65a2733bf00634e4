package com.common.ntesfeedback.activities;

import com.common.ntesfeedback.document.FeedbackMessage;

import java.text.ParseException;
import java.util.Comparator;

/**
 * Orders messages by createTime in the screen's full date format; times that don't parse compare
 * as equal.
 */
class MessageTimeComparator implements Comparator<FeedbackMessage> {
    final AutoReplyCallback callback;

    MessageTimeComparator(AutoReplyCallback callback) {
        this.callback = callback;
    }

    @Override
    public int compare(FeedbackMessage lhs, FeedbackMessage rhs) {
        try {
            return callback.activity.fullDateFormat.parse(lhs.getCreateTime())
                    .compareTo(callback.activity.fullDateFormat.parse(rhs.getCreateTime()));
        } catch (ParseException e) {
            return 0;
        }
    }
}
