// Stand-in for the pull-to-refresh library's ILoadingLayout: the texts shown while pulling,
// after release and while refreshing.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

    void setPullLabel(CharSequence label);

    void setRefreshingLabel(CharSequence label);

    void setReleaseLabel(CharSequence label);
}
