/*
 * POSTs a network diagnosis report as the form field "report", alongside product and deviceId, and
 * leaves the answer to DefaultResponseParser.
 */
package com.common.ntesfeedback.requests;

import plugin.feedback.DefaultResponseParser;
import plugin.feedback.HttpAsyncTask;
import plugin.feedback.RequestParams;
import plugin.feedback.ResponseParser;

/**
 * Uploads a network diagnosis report.
 */
public class FeedbackRequest extends HttpAsyncTask {
    private final String report;

    public FeedbackRequest(String report) {
        this.report = report;
    }

    @Override
    protected RequestParams createRequest() {
        // The body is the URL-encoded form as UTF-8 bytes, for example
        // product=…&deviceId=…&report=….
        return new RequestParams(Requests.url("diagnosis"), Requests.post("report", report));
    }

    @Override
    protected ResponseParser createParser() {
        return new DefaultResponseParser();
    }
}
