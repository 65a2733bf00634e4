package com.common.ntesfeedback.document;

/**
 * The FAQ as the server sends it: the questions, whether an agent is online (1 yes, 0 no, -1 not
 * said) and the text for the status panel.
 */
public class AutoReplyInfo {
    private AutoReply[] autoreply;
    private int ifOnline = -1;
    private String floatMessage;

    public AutoReply[] getAutoreply() {
        return autoreply;
    }

    public int getIfOnline() {
        return ifOnline;
    }

    public String getFloatMessage() {
        return floatMessage;
    }
}
