/*
 * Carries the FAQ that AutoReplyRequest parsed; autoReplyInfo stays null when the body did not
 * parse, in which case retcode -3 is set.
 */
package com.common.ntesfeedback.response;

import com.common.ntesfeedback.document.AutoReplyInfo;

import plugin.feedback.TaskResult;

public class AutoReplyResponse extends TaskResult {
    private AutoReplyInfo autoReplyInfo;

    public AutoReplyInfo getAutoReplyInfo() {
        return autoReplyInfo;
    }

    public void setAutoReplyInfo(AutoReplyInfo autoReplyInfo) {
        this.autoReplyInfo = autoReplyInfo;
    }
}
