/*
 * A pull-to-refresh container: a LinearLayout whose first child is a header held above its top
 * edge by a negative margin, followed by content that holds a ScrollView or ListView. Dragging
 * down while that content is at its top scrolls this view to a negative Y, which reveals the
 * header. onInterceptTouchEvent decides when to take the gesture, onTouchEvent feeds the movement
 * to pullHeader, and release goes through onPullRelease. Passing the threshold starts a refresh,
 * which calls the RefreshListener and keeps the header open until stopRefresh. Scroller animations
 * advance in computeScroll, and pulling does nothing until setRefreshEnabled(true).
 */
package com.common.ntesfeedback.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.common.ntesfeedback.R;

import plugin.feedback.FeedbackStyleable;
import plugin.feedback.FeedbackUtils;

@SuppressLint("InflateParams")
public class RefreshableView extends LinearLayout {

    private View headerView;

    private ImageView indicatorView;
    private TextView hintText;
    private TextView timeText;
    private ProgressBar progressBar;

    /**
     * Raw screen Y of the last point applied to the header; MIN_VALUE until a DOWN is seen, so the
     * first MOVE before one only records a baseline.
     */
    private int lastTouchY = Integer.MIN_VALUE;
    private int touchSlop;
    /**
     * Scroll distance in px (50dp) past which a release starts a refresh; the header also rests
     * here while refreshing.
     */
    private int pullThreshold;
    /**
     * Negative header height in px (-55dp), used as the header's top margin so that at scroll 0 it
     * sits fully above the visible area.
     */
    private int headerOffset;

    /**
     * Whether this view owns the current gesture; onInterceptTouchEvent sets it and the MOVE
     * filter in onTouchEvent reads it.
     */
    private boolean intercepting;
    private boolean refreshing = false;
    private boolean refreshEnabled = false;

    private Scroller scroller;
    private View contentView;

    private static int STATE_UP     = 1;
    private static int STATE_DOWN   = 0;

    /**
     * Tracks which arrow is showing, so pullHeader plays the rotate animation once per threshold
     * crossing rather than on every move.
     */
    private int headerState = STATE_DOWN;

    private String downText;
    private String releaseText;
    private String refreshText;
    private String refreshTimeText;
    /**
     * Stored by setRefreshTime; initView sets it to 0, so pullHeader re-applies it on each pull
     * unless null is passed later.
     */
    private Long lastRefreshTime = null;

    private RefreshListener refreshListener;

    //与布局有关的参数，可从attr获取
    private int layoutId = -1;

    public RefreshableView(Context context) {
        super(context);
        initView();
    }

    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Only refreshLayout is read, as a layout resource id; when absent it stays -1, which
        // setLayout ignores.
        TypedArray ta = context.obtainStyledAttributes(attrs, FeedbackStyleable.RefreshableView, R.attr.refreshableViewStyle, 0);
        if (ta != null) {
            int indexCount = ta.getIndexCount();
            for (int i = 0; i < indexCount; i++) {
                int attrIndex = ta.getIndex(i);

                switch (attrIndex) {
                case R.styleable.RefreshableView_refreshLayout:
                    layoutId = ta.getInteger(attrIndex, -1);
                    break;
                }
            }
        }

        ta.recycle();
        // The header is built first, since setLayout puts it above the layout.
        initView();

        // XML children are added after this constructor returns, so onFinishInflate searches for
        // the content again.
        setLayout(layoutId);
    }
    
    /**
     * Depth-first search in child order that returns the first ScrollView or ListView, which may
     * be root itself, or null if there is none; the result becomes contentView for
     * isContentScrolled.
     */
    private View findScrollableView(ViewGroup root) {
        View target = null;

        if (root instanceof ScrollView || root instanceof ListView) {
            target = root;
        } else if (root.getChildCount() > 0) {
            for (int index = 0; index < root.getChildCount(); index++) {
                View item = root.getChildAt(index);
                if (item instanceof ScrollView || item instanceof ListView) {
                    target = item;
                    break;
                } else if (item instanceof ViewGroup) {
                    target = findScrollableView((ViewGroup) item);
                    if (target != null) {
                        break;
                    }
                }
            }
        }

        return target;
    }

    /**
     * Applies one move of delta px, where positive means the finger moves down. A down move
     * reveals the header at 30% of the finger travel, e.g. delta 20 scrolls 6px further up. An up
     * move while the header shows retracts it 1:1, clamped at 0, e.g. scrollY -30 with delta -40
     * gives 0. Outside a refresh it then sets the hint text and arrow for the side of
     * -pullThreshold the scroll is on.
     */
    private void pullHeader(int delta) {
        if (!refreshEnabled) return;
        int yDistance = getScrollY();
        if (delta > 0) {
            scrollTo(0, (int) (yDistance + -(delta * 0.3f)));
        }
        else if (delta < 0 && yDistance < 0) {
            scrollTo(0, Math.min(0, yDistance + -delta));
        }

        // While refreshing, the header keeps the progress state set by startRefresh; only the
        // scroll position follows the finger.
        if (refreshing) return;

        if (lastRefreshTime != null) {
            setRefreshTime(lastRefreshTime);
        }

        indicatorView.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        // Scroll Y is negative when pulled, so passing the threshold means going below
        // -pullThreshold.
        if (getScrollY() < -pullThreshold) {
            hintText.setText(releaseText);
            indicatorView.setImageResource(R.drawable.icon_refresh_up);
            if ( headerState != STATE_UP ) {
                indicatorView.setAnimation( AnimationUtils.loadAnimation( getContext(), R.anim.rotate_up));
                headerState =STATE_UP;
            }
        } else {
            hintText.setText(downText);
            indicatorView.setImageResource(R.drawable.icon_refresh_down);
            if (headerState != STATE_DOWN ) {
                indicatorView.setAnimation( AnimationUtils.loadAnimation(getContext(), R.anim.rotate_down));
                headerState =STATE_DOWN;
            }
        }
    }
    
    /**
     * Builds the header and reads sizes and texts. In the layout editor it stops after creating
     * the Scroller, which leaves the header views null.
     */
    private void initView() {

        scroller = new Scroller(getContext());
        if (isInEditMode()) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getContext()).cloneInContext(getContext());
        headerView = inflater.inflate(R.layout.refresh_item, null);

        indicatorView = (ImageView) headerView.findViewById(R.id.indicator);
        indicatorView.setImageResource(R.drawable.icon_refresh_down);
        headerState = STATE_DOWN;
        hintText = (TextView) headerView.findViewById(R.id.refresh_hint);
        timeText = (TextView) headerView.findViewById(R.id.refresh_time);
        timeText.setVisibility(GONE);
        setRefreshTime(0L);
        progressBar = (ProgressBar) headerView.findViewById(R.id.progress);

        headerOffset = -FeedbackUtils.dipToPx(getContext(), 55);
        // The header's height equals -headerOffset (55dp), and the same negative value as its top
        // margin hides it exactly.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, - headerOffset);
        params.topMargin = headerOffset;
        headerView.setLayoutParams(params);
        // params is the object already set on the header, so this gravity still takes effect.
        params.gravity = Gravity.CENTER;
        addView(headerView);

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        downText = getContext().getString(R.string.refresh_down_text);
        releaseText = getContext().getString(R.string.refresh_release_text);
        refreshText = getContext().getString(R.string.refresh_text);

        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        pullThreshold = FeedbackUtils.dipToPx(getContext(), 50);
        
    }

    /**
     * Reports whether the content is away from its top, in which case a downward drag belongs to
     * the content. A ListView counts as scrolled if its first visible position isn't 0, or if its
     * first row's top is 3px or more from the list's top padding. An empty ListView, or any other
     * view type, counts as at the top.
     */
    private boolean isContentScrolled() {
        // check ScrollView
        if (contentView instanceof ScrollView) {
            ScrollView scrollView = (ScrollView) contentView;
            return scrollView.getScrollY() != 0;
        }

        // check ListView
        if (contentView instanceof ListView) {
            ListView listView = (ListView) contentView;
            if (listView.getChildCount() > 0) {
                return Math.abs(listView.getChildAt(0).getTop() - listView.getListPaddingTop()) >= 3 || listView.getFirstVisiblePosition() != 0;
            }
        }

        return false;
    }

    /**
     * Animates from the current scroll to -pullThreshold, e.g. scrollY -80 with a 50px threshold
     * gives dy 30; invalidate starts the computeScroll loop.
     */
    private void scrollToRefreshPosition() {
        scroller.startScroll(0, getScrollY(), 0, -pullThreshold - getScrollY());
        invalidate();
    }

    /**
     * On release past the threshold, it starts a refresh, or during a refresh settles back to the
     * refresh position. A partial pull animates back to 0, and at 0 or above nothing happens.
     */
    private void onPullRelease() {
        int yDistance = getScrollY();
        if (yDistance < -pullThreshold) {
            if (refreshing) {
                scrollToRefreshPosition();
            } else {
                startRefresh();
            }
        } else if (yDistance < 0) {
            scroller.startScroll(0, yDistance, 0, 0 - yDistance);
            invalidate();
        }
    }

    /**
     * Public, so a refresh can also start without a pull. The listener runs inside this call, and
     * refreshing stays true until stopRefresh, which keeps onInterceptTouchEvent from taking
     * gestures.
     */
    public void startRefresh() {
        scrollToRefreshPosition();

        headerState = STATE_DOWN;
        indicatorView.setVisibility(GONE);
        indicatorView.clearAnimation();
        progressBar.setVisibility(VISIBLE);
        timeText.setVisibility(GONE);
        hintText.setText(refreshText);
        refreshing = true;

        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    /**
     * Animates the header closed from any negative scroll and clears refreshing, after which pulls
     * are accepted again.
     */
    public void stopRefresh() {
        if (getScrollY() < 0) {
            scroller.startScroll(0, getScrollY(), 0,  0 - getScrollY());
            invalidate();
        }
        refreshing = false;
    }

    @Override
    public void computeScroll() {
        // Standard Scroller loop: each frame moves to the animated Y and invalidates again until
        // the animation ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            invalidate();
        }
    }

    public RefreshListener getRefreshListener() {
        return refreshListener;
    }

    /**
     * Runs after XML children are added and picks the content from them; an inflated
     * RefreshableView without a ScrollView or ListView fails here.
     */
    @Override
    protected void onFinishInflate() {
        if (isInEditMode()) {
            return;
        }

        super.onFinishInflate();

        contentView = findScrollableView(this);
        if (contentView == null) {
            throw new IllegalArgumentException("can not find a scrollable view in refresh view");
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // No gesture is taken while refreshing or while disabled; once a MOVE has been taken, the
        // rest of the gesture stays taken.
        if (refreshing || !refreshEnabled) {
            return false;
        }

        int action = ev.getAction();
        if (action == MotionEvent.ACTION_MOVE && intercepting) {
            return true;
        }

        // Raw screen Y is used because this view's own scrolling would shift view-relative
        // coordinates.
        int yOffset = (int) ev.getRawY();
        switch (action) {
            // A DOWN with the header partly shown takes the gesture at once and stops any running
            // animation, so the finger holds the header where it is.
            case MotionEvent.ACTION_DOWN: {
                lastTouchY = yOffset;
                if (getScrollY() < 0) {
                    if (!scroller.isFinished()) {
                        scroller.abortAnimation();
                    }

                    intercepting = true;
                } else {
                    intercepting = false;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                intercepting = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {

                // Past the touch slop, an upward move is taken only while the header shows, and a
                // downward move is taken unless the content is scrolled away from its top.
                if (Math.abs(yOffset - lastTouchY) > touchSlop) {
                    intercepting = true;

                    // pull up
                    if ((yOffset - lastTouchY) < 0) {
                        if (getScrollY() < 0) {
                            intercepting = true;
                        } else {
                            intercepting = false;
                        }
                    }
                    // pull down
                    else if ((yOffset - lastTouchY) > 0) {
                        if (isContentScrolled()) {
                            intercepting = false;
                        }
                    }
                }
                break;
            }
        }
        return intercepting;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // The method always returns true, so the gesture's later events keep arriving here.
        super.onTouchEvent(event);

        int action = event.getAction();
        int yOffset = (int) event.getRawY();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                lastTouchY = yOffset;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                onPullRelease();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Only before any DOWN has been recorded does a MOVE just set the baseline.
                if (lastTouchY == Integer.MIN_VALUE) {
                    lastTouchY = yOffset;
                } else {
                    int delta = (yOffset - lastTouchY);
                    // Skips jitter with delta in [-2, 6), and skips moves when the gesture isn't
                    // intercepted and the content is visible. lastTouchY advances only when the
                    // header moves, so small steps add up: two 4px moves give 4 (skipped), then 8
                    // (applied).
                    if (!((delta < 6 && delta >= -2) || (!intercepting && contentView != null && contentView.getVisibility() == VISIBLE))) {
                        pullHeader(delta);
                        lastTouchY = yOffset;
                    }
                }
                break;
            }
        }

        return true;
    }

    public void setDownText(String downText) {
        this.downText = downText;
    }

    /**
     * Only positive ids are used. All children are replaced by the header plus the inflated
     * layout, whose ScrollView or ListView becomes the content.
     */
    public void setLayout(int layoutId) {
        if (layoutId > 0) {
            this.layoutId = layoutId;

            removeAllViews();
            addView(headerView);

            LayoutInflater inflater = LayoutInflater.from(getContext());
            addView(inflater.inflate(layoutId, null));
            // The pull checks follow the scrollable view of the new layout.
            contentView = findScrollableView(this);
        }
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setRefreshText(String refreshText) {
        this.refreshText = refreshText;
    }

    /**
     * Resets the label to the resource prefix plus a full-width colon and stores lastTime;
     * pullHeader calls this with the stored value on each pull, which overwrites any text set by
     * setRefreshTimeText.
     */
    public void setRefreshTime(Long lastTime) {
        refreshTimeText = getContext().getString(R.string.last_update_time) + "： ";
        timeText.setText(refreshTimeText);
        lastRefreshTime = lastTime;
    }
    public void setRefreshTimeText(String refreshTimeText) {
        this.refreshTimeText = refreshTimeText;
        timeText.setText(this.refreshTimeText);
    }

    public void setReleaseText(String releaseText) {
        this.releaseText = releaseText;
    }

    /**
     * hintText is null when built in the layout editor.
     */
    public void setTextHintColor(int color){
        if (hintText != null){
            hintText.setTextColor(color);
        }
    }
}
