package plugin.feedback;

import com.common.ntesfeedback.R;

/**
 * The styleable arrays of the feedback views, as aapt generates them.
 */
public class FeedbackStyleable {

    public static final int[] RefreshableView = R.styleable.RefreshableView;
}
