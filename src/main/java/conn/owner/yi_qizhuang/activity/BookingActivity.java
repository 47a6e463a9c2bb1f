/*
 * Shows the appointment web page with order type 1 and needs no intent data.
 */
package conn.owner.yi_qizhuang.activity;

import android.content.Intent;

public class BookingActivity extends BaseShareCordovaActivity {


    @Override
    void initData(Intent intent) {

    }

    @Override
    String getUrlToLoad() {
        return "file:///android_asset/app/index.html#/yqz/appoint?order_type=1";
    }


}
