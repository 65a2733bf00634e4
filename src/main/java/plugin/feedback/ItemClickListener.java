package plugin.feedback;

import android.view.View;

import com.common.ntesfeedback.document.FeedbackMessage;

/**
 * What a tap in the message list asks the chat screen to do.
 */
public interface ItemClickListener {

    /**
     * A tap on an agent reply's text or picture; the view's Integer tag is the message position.
     */
    void onHandleItemClick(View view);

    /**
     * A tap on a message of the user's that failed to send.
     */
    void onRetry(FeedbackMessage msg);

    /**
     * A tap on a FAQ question, with the question's index.
     */
    void sendAutoReply(int index);
}
