// Stand-in for the pull-to-refresh library's PullToRefreshListView: a PullToRefreshBase around a
// ListView that fills it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context, null, new ListView(context));
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs, new ListView(context));
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        if (list.getCount() == 0) {
            return true;
        }
        if (list.getFirstVisiblePosition() != 0) {
            return false;
        }
        View first = list.getChildAt(0);
        return first == null || first.getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        // Unlike the library, a partly shown last row counts as ready here; the library also
        // checks that row's bottom edge.
        ListView list = getRefreshableView();
        return list.getCount() == 0 || list.getLastVisiblePosition() >= list.getCount() - 1;
    }
}
