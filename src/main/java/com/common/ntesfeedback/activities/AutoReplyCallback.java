/*
 * Handles the result of the auto-reply request for ServiceActivity by writing into the activity's
 * shared fields. On success it stores the returned FAQ info, optionally builds an auto-response
 * FeedbackMessage, and styles the input box, worker icon and float panel for off-duty or working
 * hours. On failure it falls back to the local FAQ and lets the activity refresh worker status.
 * When autoReply is set it then dates the FAQ message relative to the existing conversation,
 * appends it if it has questions, re-sorts the list, refreshes the view and scrolls it.
 */
package com.common.ntesfeedback.activities;

import android.graphics.Color;
import android.text.TextUtils;

import com.common.ntesfeedback.R;
import com.common.ntesfeedback.document.FeedbackMessage;
import com.common.ntesfeedback.response.AutoReplyResponse;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import plugin.feedback.Logger;
import plugin.feedback.ResultListener;
import plugin.feedback.TaskResult;

/**
 * 自动回复回调
 */
class AutoReplyCallback implements ResultListener {

    final ServiceActivity activity;
    /**
     * When false, no FAQ message is built or inserted, and only the FAQ info and header styling
     * change.
     */
    final boolean autoReply;

    AutoReplyCallback(ServiceActivity activity, boolean autoReply) {
        this.activity = activity;
        this.autoReply = autoReply;
    }

    @Override
    public void onResult(TaskResult msgResponse) {
        if (msgResponse.isSuccess()) {
            // A successful result must be an AutoReplyResponse, or this cast throws.
            activity.faqInfo = ((AutoReplyResponse) msgResponse).getAutoReplyInfo();
            if (autoReply) {

                activity.faqMessage = new FeedbackMessage();
                activity.faqMessage.setAutoResponse(true);
                // Stamped with the current time; the block below may move it earlier when there
                // are existing messages.
                activity.faqMessage.setCreateTime(activity.fullDateFormat.format(new Date()));
                Logger.verbose("count", "onRequestComplete  faqMsg.setCreateTime");
                activity.faqMessage.setAutoResponseQuestions(activity.faqInfo.getAutoreply());
            }

            if (activity.isOffDuty()) {
                activity.inputEdit.setTextSize(14);
                activity.inputEdit.setHint("客服下班啦,留言我们会尽快回复您");
                activity.workerStatusImage.setImageResource(R.drawable.icon_worker_sleepping);
                // An empty float message leaves the worker description text as it was.
                if (!TextUtils.isEmpty(activity.faqInfo.getFloatMessage())) {
                    activity.workerDescText.setText(activity.faqInfo.getFloatMessage());
                }
                activity.floatPanel.setBackgroundColor(activity.getResources().getColor(R.color.mm_feed_back_yellow));
            } else {
                activity.inputEdit.setTextSize(18);
                activity.inputEdit.setHint("请输入您的意见");
                activity.workerStatusImage.setImageResource(R.drawable.icon_worker_working);
                if (!TextUtils.isEmpty(activity.faqInfo.getFloatMessage())) {
                    activity.workerDescText.setText(activity.faqInfo.getFloatMessage());
                }
                activity.floatPanel.setBackgroundColor(Color.WHITE);
            }

        } else {
            // Without server info the activity loads its local FAQ and refreshes worker status
            // itself, so none of the styling above is applied here.
            activity.loadLocalFaq();
            activity.updateWorkerStatus();
        }

        if (autoReply) {
            // Repositions only when history exists and faqPosition is non-zero; faqPosition counts
            // back from the newest message and is clamped to the list size.
            if (activity.messages.size() > 0 && activity.faqPosition != 0) {
                Logger.verbose("count", "request : " + activity.faqMessage.getCreateTime());
                Logger.verbose("count", "onRequestComplete size faqMsg.setCreateTime");
                if (activity.faqPosition > activity.messages.size()) {
                    activity.faqPosition = activity.messages.size();
                }
                int temPosition = activity.faqPosition;
                if (temPosition == 0) {
                    temPosition = 1;
                }

                // Picks the temPosition-th message from the end: with 5 messages and faqPosition 2
                // the index is 5 - 2 = 3, the second newest.
                String createTime = activity.messages.get(activity.messages.size() - temPosition).getCreateTime();
                Date date = null;
                try {
                    date = activity.fullDateFormat.parse(createTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // One second before that message's time, so ordering by create time puts the FAQ
                // message directly ahead of it.
                calendar.add(Calendar.SECOND, -1);
                activity.faqMessage.setCreateTime(activity.fullDateFormat.format(calendar.getTime()));
            }

            // A FAQ message without questions is not added, but the list is still re-sorted and
            // the view refreshed.
            if (activity.faqMessage.getAutoResponseQuestions() != null) {
                activity.messages.add(activity.faqMessage);
            }
            Collections.sort(activity.messages, new MessageTimeComparator(this));
            activity.adapter.notifyDataSetChanged();
            activity.scrollToBottom();

        }

    }
}
