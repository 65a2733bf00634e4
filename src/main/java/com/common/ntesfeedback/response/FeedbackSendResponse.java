package com.common.ntesfeedback.response;

import plugin.feedback.TaskResult;

/**
 * The answer to a sent message: the server's code, the id it gave the message and whether it
 * asks for a network diagnosis.
 */
public class FeedbackSendResponse extends TaskResult {
    private String code;
    private String msgId;
    private boolean needNetDiagno;

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public boolean isNeedNetDiagno() {
        return needNetDiagno;
    }

    public void setNeedNetDiagno(boolean needNetDiagno) {
        this.needNetDiagno = needNetDiagno;
    }
}
