package plugin.feedback;

import android.view.View;

import com.common.ntesfeedback.document.FeedbackMessage;

/**
 * A tap on the user's own picture sends it again when it failed to send, else shows it full-screen.
 */
class ImageClickListener extends TextClickListener {

    ImageClickListener(MessageAdapter adapter, FeedbackMessage message) {
        super(adapter, message);
    }

    @Override
    public void onClick(View v) {
        if (message.getSendStatus() == 1) {
            super.onClick(v);
        } else {
            adapter.showImagePopup(message, v);
        }
    }
}
