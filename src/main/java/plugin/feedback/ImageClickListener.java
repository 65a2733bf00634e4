package plugin.feedback;

import android.view.View;

import com.common.ntesfeedback.document.FeedbackMessage;

/**
 * A tap on the user's own picture sends it again when it failed to send, else shows it full-screen.
 */
class ImageClickListener implements View.OnClickListener {
    final MessageAdapter adapter;
    final FeedbackMessage message;

    ImageClickListener(MessageAdapter adapter, FeedbackMessage message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        if (message.getSendStatus() == 1 && adapter.clickListener != null) {
            adapter.clickListener.onRetry(message);
        } else {
            adapter.showImagePopup(message, v);
        }
    }
}
