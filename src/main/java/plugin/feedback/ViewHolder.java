package plugin.feedback;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The looked-up views of one message row; each row kind fills only the fields its layout has.
 */
class ViewHolder {
    final MessageAdapter adapter;
    int position;
    TextView textContent;
    TextView textTime;
    ImageView image;
    ImageView picContent;
    ImageView headImg;
    LinearLayout layoutContent;
    TextView onlineText;

    ViewHolder(MessageAdapter adapter) {
        this.adapter = adapter;
    }
}
