// Stand-in for the pull-to-refresh library's PullToRefreshBase: a vertical LinearLayout around one
// refreshable view. A touch gesture released more than PULL_THRESHOLD_PX above where it went down,
// while the view is at its end and the mode allows pulling from the end, starts a refresh (and the
// mirror case at the start). No new refresh starts until onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED,
        PULL_FROM_START,
        PULL_FROM_END,
        BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** How far, in pixels, a gesture must travel to count as a pull. */
    private static final float PULL_THRESHOLD_PX = 20;

    private final T refreshableView;
    private final Labels startLabels = new Labels();
    private final Labels endLabels = new Labels();
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    private boolean refreshing;
    private boolean tracking;
    private float downY;

    protected PullToRefreshBase(Context context, AttributeSet attrs, T refreshableView) {
        super(context, attrs);
        setOrientation(VERTICAL);
        this.refreshableView = refreshableView;
        addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Whether the refreshable view shows its first content, so a pull down may refresh. */
    protected abstract boolean isReadyForPullStart();

    /** Whether the refreshable view shows its last content, so a pull up may refresh. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode != null ? mode : Mode.DISABLED;
    }

    public final Mode getMode() {
        return mode;
    }

    /** Labels of the start and/or end loading layout; what is set applies to each one chosen. */
    public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        return new LabelsProxy(includeStart ? startLabels : null, includeEnd ? endLabels : null);
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /** Ends the current refresh, so a new pull can start another. */
    public final void onRefreshComplete() {
        refreshing = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = super.dispatchTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tracking = isEnabled();
                downY = event.getY();
                // Claim the gesture so that the release also comes here.
                return true;
            case MotionEvent.ACTION_UP:
                if (tracking) {
                    tracking = false;
                    onPullReleased(event.getY() - downY);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                break;
            default:
                break;
        }
        return handled;
    }

    /** dy is how far below its start the gesture was released; negative means above. */
    private void onPullReleased(float dy) {
        if (refreshing) {
            return;
        }
        if (dy < -PULL_THRESHOLD_PX && allowsEnd() && isReadyForPullEnd()) {
            refreshing = true;
            if (onRefreshListener != null) {
                onRefreshListener.onRefresh(this);
            } else if (onRefreshListener2 != null) {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        } else if (dy > PULL_THRESHOLD_PX && allowsStart() && isReadyForPullStart()) {
            refreshing = true;
            if (onRefreshListener != null) {
                onRefreshListener.onRefresh(this);
            } else if (onRefreshListener2 != null) {
                onRefreshListener2.onPullDownToRefresh(this);
            }
        }
    }

    private boolean allowsStart() {
        return mode == Mode.PULL_FROM_START || mode == Mode.BOTH;
    }

    private boolean allowsEnd() {
        return mode == Mode.PULL_FROM_END || mode == Mode.BOTH;
    }

    private static class Labels {
        CharSequence pullLabel;
        CharSequence refreshingLabel;
        CharSequence releaseLabel;
    }

    private static class LabelsProxy implements ILoadingLayout {

        private final Labels start;
        private final Labels end;

        LabelsProxy(Labels start, Labels end) {
            this.start = start;
            this.end = end;
        }

        @Override
        public void setPullLabel(CharSequence label) {
            if (start != null) {
                start.pullLabel = label;
            }
            if (end != null) {
                end.pullLabel = label;
            }
        }

        @Override
        public void setRefreshingLabel(CharSequence label) {
            if (start != null) {
                start.refreshingLabel = label;
            }
            if (end != null) {
                end.refreshingLabel = label;
            }
        }

        @Override
        public void setReleaseLabel(CharSequence label) {
            if (start != null) {
                start.releaseLabel = label;
            }
            if (end != null) {
                end.releaseLabel = label;
            }
        }
    }
}
