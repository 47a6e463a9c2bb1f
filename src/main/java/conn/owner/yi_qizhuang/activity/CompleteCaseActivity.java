/*
 * Shows a finished project page, appending the showId extra from the launch intent to the page
 * path.
 */
package conn.owner.yi_qizhuang.activity;

import android.content.Intent;

public class CompleteCaseActivity extends BaseShareCordovaActivity {

    private String mShowId;

    @Override
    void initData(Intent intent) {
        mShowId = getIntent().getStringExtra("showId");
    }

    @Override
    String getUrlToLoad() {
        return "file:///android_asset/app/index.html#/project/complete/" + mShowId;
    }
}
