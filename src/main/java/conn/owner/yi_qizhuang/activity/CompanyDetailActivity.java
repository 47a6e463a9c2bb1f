/*
 * Shows a company profile page, taking the company id from the companyId extra and appending it to
 * the page path.
 */
package conn.owner.yi_qizhuang.activity;

import android.content.Intent;

public class CompanyDetailActivity extends BaseShareCordovaActivity {
    public static final String KEY_COM_ID = "companyId";

    /**
     * Replaced by the intent extra in initData, which may set it to null if the extra is absent.
     */
    private String compId = "0";


    @Override
    void initData(Intent intent) {
        compId = getIntent().getStringExtra(KEY_COM_ID);
    }

    @Override
    String getUrlToLoad() {
        return "file:///android_asset/app/index.html#/company/profile/" + compId;
    }
}
