/*
 * Uploads one picture file for a user's message. The message id goes in the form, and the file
 * path goes on the request parameters. The reply is reduced to a result description that starts
 * with "1|" on success.
 */
package com.common.ntesfeedback.requests;

import com.common.ntesfeedback.document.FeedbackMessage;

import java.io.File;

import plugin.feedback.HttpAsyncTask;
import plugin.feedback.RequestParams;
import plugin.feedback.ResponseParser;
import plugin.feedback.TaskResult;

/**
 * Uploads one picture of the user's; the result's description is the server's "1|id" answer, or
 * "response_server_error" for any other answer.
 */
public class UploadPictureRequest extends HttpAsyncTask {
    private final FeedbackMessage message;
    private final File file;

    public UploadPictureRequest(FeedbackMessage message, File file) {
        this.message = message;
        this.file = file;
    }

    @Override
    protected RequestParams createRequest() {
        // msgId is posted with product and deviceId, and the file itself travels through
        // setImagePath.
        RequestParams params = new RequestParams(Requests.url("upload"), Requests.post("msgId", message.getMsgId()));
        params.setImagePath(file.getPath());
        return params;
    }

    @Override
    protected ResponseParser createParser() {
        return new TextResponseParser() {
            @Override
            protected TaskResult parseBody(String body) {
                TaskResult result = new TaskResult();
                // Only a reply starting with "1|" is kept as it is: "1|42" stays "1|42", while
                // "0|x" or an empty reply becomes "response_server_error".
                result.setRetdesc(body.startsWith("1|") ? body : "response_server_error");
                return result;
            }
        };
    }
}
