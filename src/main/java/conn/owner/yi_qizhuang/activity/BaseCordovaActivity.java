package conn.owner.yi_qizhuang.activity;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;

/**
 * Base of the web screens: makes the Cordova web view in onCreate, so subclasses can place it in
 * their layout, and keeps the screen in ActivityManager.
 */
public class BaseCordovaActivity extends CordovaActivity {
    /** The same web view as CordovaActivity's, reachable from this package. */
    CordovaWebView appView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        appView = super.appView;
        ActivityManager.getActivityManager().addActivity(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityManager.getActivityManager().removeActivity(this);
    }
}
