package plugin.feedback;

import android.view.View;

import com.common.ntesfeedback.document.AutoReply;

/**
 * A tap on a FAQ question asks for its answer by the question's index.
 */
class AutoReplyClickListener implements View.OnClickListener {
    final MessageAdapter adapter;
    final AutoReply reply;

    AutoReplyClickListener(MessageAdapter adapter, AutoReply reply) {
        this.adapter = adapter;
        this.reply = reply;
    }

    @Override
    public void onClick(View v) {
        if (adapter.clickListener != null) {
            adapter.clickListener.sendAutoReply(FeedbackUtils.parseIntSafe(reply.getIndex()));
        }
    }
}
