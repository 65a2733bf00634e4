package com.common.ntesfeedback.document;

/**
 * One FAQ entry: its index, the question shown and the answer a tap adds.
 */
public class AutoReply {
    private String index;
    private String question;
    private String reply;

    public String getIndex() {
        return index;
    }

    public String getQuestion() {
        return question;
    }

    public String getReply() {
        return reply;
    }
}
