/*
 * Shows toasts, by default as standard system toasts. When customToastEnabled is set, it uses a
 * padded white-text TextView that is reused through a weak reference until that view is collected.
 * showToast chooses the path and turns its boolean into a long or short duration, and show always
 * asks for the long one.
 */
package plugin.feedback;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.common.ntesfeedback.R;

import java.lang.ref.WeakReference;

public class ToastHelper {
    public static boolean customToastEnabled = false;
    /**
     * Weak, so the cache alone does not keep the view, or the Context it was built with,
     * reachable; once it is cleared a fresh view is built.
     */
    private static WeakReference<TextView> cachedView;

    public static void show(Context context, String text) {
        showToast(context, text, true);
    }

    public static void showCustomToast(Context context, String text, int duration) {
        try {
            TextView contentView;
            if (cachedView == null || cachedView.get() == null) {
                TextView view = new TextView(context);
                int vertical = FeedbackUtils.dipToPx(context, 8);
                int hor = FeedbackUtils.dipToPx(context, 15);
                view.setPadding(hor, vertical, hor, vertical);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                view.setMinHeight(FeedbackUtils.dipToPx(context, 30));
                view.setText(text);
                view.setTextColor(context.getResources().getColor(R.color.mm_white));
                cachedView = new WeakReference<TextView>(view);
                contentView = view;
            } else {
                contentView = cachedView.get();
            }

            Toast toast = new Toast(context);
            // Set again because a reused view still holds the previous message.
            contentView.setText(text);
            toast.setView(contentView);
            toast.setDuration(duration);
            // Any failure, such as a resource lookup error, is swallowed and no toast appears.
            toast.show();
        } catch (Exception e) {
        }
    }

    public static void showToast(Context context, String text, boolean longDuration) {
        int duration = longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        if (customToastEnabled) {
            showCustomToast(context, text, duration);
        } else {
            Toast.makeText(context, text, duration).show();
        }
    }
}
