package plugin.feedback;

import android.view.View;

import com.common.ntesfeedback.R;

/**
 * "更多" is offered while an agent is online: a tap tells the user to ask the agent directly.
 */
class MoreClickListener implements View.OnClickListener {
    final MessageAdapter adapter;

    MoreClickListener(MessageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        ToastHelper.show(adapter.context, adapter.context.getString(R.string.worker_working_desc));
    }
}
