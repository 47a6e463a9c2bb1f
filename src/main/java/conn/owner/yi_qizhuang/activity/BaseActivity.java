package conn.owner.yi_qizhuang.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the native screens: keeps them in ActivityManager and knows whether they are in front.
 */
public class BaseActivity extends Activity {
    /** True between onResume and onPause. */
    protected boolean isActive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getActivityManager().addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getActivityManager().removeActivity(this);
    }
}
