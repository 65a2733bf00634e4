/*
 * Reads the whole response into memory, decodes it as UTF-8, and leaves building the TaskResult to
 * each request's parseBody.
 */
package com.common.ntesfeedback.requests;

import java.io.IOException;
import java.io.InputStream;

import plugin.feedback.FeedbackUtils;
import plugin.feedback.ResponseParser;
import plugin.feedback.TaskResult;

/**
 * Reads the whole body as UTF-8 text and hands it to parseBody.
 */
public abstract class TextResponseParser implements ResponseParser {

    @Override
    public TaskResult parse(InputStream in) throws IOException {
        byte[] data = FeedbackUtils.readStream(in);
        // A null from readStream becomes an IOException, so parseBody never receives null.
        if (data == null) {
            throw new IOException("no response body");
        }
        return parseBody(new String(data, "UTF-8"));
    }

    protected abstract TaskResult parseBody(String body);
}
