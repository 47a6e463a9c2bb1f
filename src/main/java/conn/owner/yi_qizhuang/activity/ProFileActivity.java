/*
 * Project page activity for BaseShareCordovaActivity. It reads projectId from its own intent,
 * always loads the bundled page, and exposes the id for ProFileHandler.
 */
package conn.owner.yi_qizhuang.activity;

import android.content.Intent;

public class ProFileActivity extends BaseShareCordovaActivity {

	private String proid;

	@Override
	void initData(Intent intent) {
		proid = getIntent().getStringExtra("projectId");
	}

	@Override
	String getUrlToLoad() {
		return "file:///android_asset/app/index.html#/project/"+ proid;
	}

	String getProid() {
		return proid;
	}
}
