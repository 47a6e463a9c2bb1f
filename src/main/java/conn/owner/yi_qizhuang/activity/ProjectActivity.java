/*
 * Opens the bundled project list page. It needs no data from the intent.
 */
package conn.owner.yi_qizhuang.activity;

import android.content.Intent;

public class ProjectActivity extends BaseShareCordovaActivity {

	@Override
	void initData(Intent intent) {
	}

	@Override
	String getUrlToLoad() {
		return "file:///android_asset/app/index.html#/project/list";
	}
}
