package conn.owner.yi_qizhuang.activity;

import android.content.Intent;
import android.os.Bundle;

import conn.owner.yi_qizhuang.util.SPUtils;

/**
 * Entry after the launch check: a signed-in user goes to the main screen, anyone else to the
 * sign-in choice.
 */
public class GuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent;
        if (SPUtils.get(this, "exits", false).equals(true)) {
            intent = new Intent(this, MainNewActivity.class);
            intent.putExtra("personId", String.valueOf(SPUtils.get(this, "personId", "")));
        } else {
            intent = new Intent(this, LoginPageWithWX.class);
        }
        startActivity(intent);
        ActivityManager.getActivityManager().closeActivity(this);
    }
}
