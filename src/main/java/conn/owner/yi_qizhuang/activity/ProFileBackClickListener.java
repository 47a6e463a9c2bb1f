/*
 * Back click for a ProFileActivity. It steps back through the web view's history when possible,
 * and otherwise closes the activity through ActivityManager.
 */
package conn.owner.yi_qizhuang.activity;

import android.view.View;

class ProFileBackClickListener implements View.OnClickListener {
	final ProFileActivity activity;

	ProFileBackClickListener(ProFileActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		if (activity.appView.canGoBack()) {
			activity.appView.backHistory();
		} else {
			// 返回上一个界面
			ActivityManager.getActivityManager().closeActivity(activity);
		}
	}

}
