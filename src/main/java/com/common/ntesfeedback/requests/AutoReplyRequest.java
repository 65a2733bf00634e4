/*
 * GETs the faq endpoint with only the common form, product and deviceId, as the query. A body that
 * parses becomes an AutoReplyResponse, and the raw text is also stored under the "FAQ" key.
 */
package com.common.ntesfeedback.requests;

import com.common.ntesfeedback.document.AutoReplyInfo;
import com.common.ntesfeedback.json.JsonSerializer;
import com.common.ntesfeedback.response.AutoReplyResponse;

import plugin.feedback.HttpAsyncTask;
import plugin.feedback.PrefsStore;
import plugin.feedback.RequestParams;
import plugin.feedback.ResponseParser;
import plugin.feedback.TaskResult;

/**
 * Fetches the FAQ and the agents' status. A body that parses is kept under "FAQ" for the next
 * time the server can't be reached.
 */
public class AutoReplyRequest extends HttpAsyncTask {

    @Override
    protected RequestParams createRequest() {
        // A null body makes this a query-only request.
        return new RequestParams(Requests.url("faq") + "?" + Requests.form(), null);
    }

    @Override
    protected ResponseParser createParser() {
        return new TextResponseParser() {
            @Override
            protected TaskResult parseBody(String body) {
                AutoReplyResponse response = new AutoReplyResponse();
                AutoReplyInfo info = JsonSerializer.getInstance().deserialize(body, AutoReplyInfo.class);
                // Only a parsed body is stored, so an empty answer sets retcode -3 and leaves the
                // previously stored FAQ text in place.
                if (info == null) {
                    response.setRetcode(-3);
                } else {
                    response.setAutoReplyInfo(info);
                    PrefsStore.getInstance().putString("FAQ", body);
                }
                return response;
            }
        };
    }
}
