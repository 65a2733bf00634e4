package com.common.ntesfeedback.activities;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.common.ntesfeedback.R;

/**
 * Base of the feedback screens: the title bar of their layout (title_bar, with title_text and the
 * right-hand button btn_right).
 */
public class BaseActivity extends Activity {

    public View getTitleBar() {
        return findViewById(R.id.title_bar);
    }

    public Button getRightButton() {
        return (Button) findViewById(R.id.btn_right);
    }

    /**
     * Shows the title given to setTitle in the title bar.
     */
    public void updateTitleBar() {
        ((TextView) findViewById(R.id.title_text)).setText(getTitle());
    }
}
