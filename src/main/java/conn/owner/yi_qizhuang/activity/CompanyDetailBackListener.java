/*
 * Click listener for a company detail screen's back control: it steps the web view back one
 * history entry, or closes the activity through ActivityManager when no history is left.
 */
package conn.owner.yi_qizhuang.activity;

import android.view.View;

class CompanyDetailBackListener implements View.OnClickListener {
    final CompanyDetailActivity activity;

    CompanyDetailBackListener(CompanyDetailActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View v) {
        if (activity.appView.canGoBack()) {
            activity.appView.backHistory();
        } else {
            ActivityManager.getActivityManager().closeActivity(activity);
        }
    }
}
