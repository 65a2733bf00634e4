/*
 * Polls the poll endpoint for agent replies and parses the body as a JSON array of
 * FeedbackMessage, which PollCallback then stores and hands to the screen.
 */
package com.common.ntesfeedback.requests;

import com.common.ntesfeedback.document.FeedbackMessage;
import com.common.ntesfeedback.json.JsonSerializer;

import java.util.Arrays;
import java.util.List;

import plugin.feedback.HttpAsyncTask;
import plugin.feedback.RequestParams;
import plugin.feedback.ResponseParser;
import plugin.feedback.TaskResult;

/**
 * Asks for the agents' replies newer than the given message id, or for all of them.
 */
public class PollFeedbackRequest extends HttpAsyncTask {
    private final String lastId;

    public PollFeedbackRequest() {
        this(null);
    }

    public PollFeedbackRequest(String lastId) {
        this.lastId = lastId;
    }

    @Override
    protected RequestParams createRequest() {
        // Without a lastId only product and deviceId are sent, which asks for every reply;
        // otherwise lastId is added, for example …&lastId=17.
        String query = lastId == null ? Requests.form() : Requests.form("lastId", lastId);
        return new RequestParams(Requests.url("poll") + "?" + query, null);
    }

    @Override
    protected ResponseParser createParser() {
        return new TextResponseParser() {
            @Override
            protected TaskResult parseBody(String body) {
                // Gson fills each message from the array; the transient image field stays null.
                FeedbackMessage[] msgs = JsonSerializer.getInstance().deserialize(body, FeedbackMessage[].class);
                return new PollResult(Arrays.asList(msgs));
            }
        };
    }

    /**
     * The new replies, oldest first.
     */
    public static class PollResult extends TaskResult {
        /**
         * Fixed-size and backed by the parsed array, so adding to or removing from this list
         * throws.
         */
        public final List<FeedbackMessage> messages;

        PollResult(List<FeedbackMessage> messages) {
            this.messages = messages;
        }
    }
}
