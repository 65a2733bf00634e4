/*
 * POSTs the text of one user message as the form field "content", with product and deviceId, and
 * parses the answer with FeedbackSendParser.
 */
package com.common.ntesfeedback.requests;

import com.common.ntesfeedback.document.FeedbackMessage;

import plugin.feedback.FeedbackSendParser;
import plugin.feedback.HttpAsyncTask;
import plugin.feedback.RequestParams;
import plugin.feedback.ResponseParser;

/**
 * Sends one text message of the user's.
 */
public class SendFeedbackRequest extends HttpAsyncTask {
    private final FeedbackMessage message;

    public SendFeedbackRequest(FeedbackMessage message) {
        this.message = message;
    }

    @Override
    protected RequestParams createRequest() {
        // Only the message text is sent, and a null text becomes an empty content value.
        return new RequestParams(Requests.url("send"), Requests.post("content", message.getMessage()));
    }

    @Override
    protected ResponseParser createParser() {
        return new FeedbackSendParser();
    }
}
