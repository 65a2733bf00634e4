package plugin.feedback;

import android.view.View;

import com.common.ntesfeedback.document.FeedbackMessage;

/**
 * A tap on the user's own text sends it again when it failed to send.
 */
class TextClickListener implements View.OnClickListener {
    final MessageAdapter adapter;
    final FeedbackMessage message;

    TextClickListener(MessageAdapter adapter, FeedbackMessage message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        if (message.getSendStatus() == 1 && adapter.clickListener != null) {
            adapter.clickListener.onRetry(message);
        }
    }
}
