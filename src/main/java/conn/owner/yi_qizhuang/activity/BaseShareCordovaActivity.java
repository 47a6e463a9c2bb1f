/*
 * Base for screens that show a Cordova web page under a title bar with back and share buttons.
 * onCreate passes the launch intent to the subclass's initData, builds the layout, puts the web
 * view in the frame and loads the URL that the subclass returns from getUrlToLoad. When the page
 * reports onPageFinished, its data is kept and the share button is shown only if the share dialog
 * accepts that data; tapping share opens the dialog with the same data. The back key and the back
 * button both step back through web history, or close the screen when there is no history left.
 */
package conn.owner.yi_qizhuang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import conn.owner.yi_qizhuang.R;
import conn.owner.yi_qizhuang.view.ShareDialog;

public abstract class BaseShareCordovaActivity extends BaseCordovaActivity implements View.OnClickListener {
    private FrameLayout fl;
    private ShareDialog weChatShareDialog;
    private String strTitle = "";
    private String strData;
    private ImageButton imb_share;
    private ImageButton backBtn;
    private TextView title_tv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData runs before setContentView, so a subclass can read only the intent here, not
        // any views.
        initData(getIntent());
        strTitle = getIntent().getStringExtra("title");
        setContentView(R.layout.test_view);
        fl = (FrameLayout) findViewById(R.id.frameLayout);
        backBtn = (ImageButton) findViewById(R.id.btn_back);
        title_tv = (TextView) findViewById(R.id.title_tv);
        imb_share = (ImageButton) findViewById(R.id.imb_share);
        imb_share.setOnClickListener(this);
        title_tv.setText(strTitle);
        backBtn.setOnClickListener(this);
        // The web view's own view is placed inside the frame, under the title bar from the layout.
        fl.addView(appView.getView());
        weChatShareDialog = new ShareDialog(this);
        weChatShareDialog.setCanceledOnTouchOutside(true);
        // Loading comes last so that imb_share and the dialog exist before onMessage can receive
        // onPageFinished and use them.
        super.loadUrl(getUrlToLoad());
    }

    /**
     * Called once with the launch intent before any view exists; subclasses read their extras
     * here.
     */
    abstract void initData(Intent intent);

    /**
     * Returns the page to load; it is read after initData, so it can use values set there.
     */
    abstract String getUrlToLoad();

    /**
     * Used by both the back key and the back button, so both behave the same way.
     */
    protected void handleBack() {
        if (!appView.canGoBack()) {
            ActivityManager.getActivityManager().closeActivity(this);
        } else {
            appView.backHistory();
        }
    }

    @Override
    public Object onMessage(String id, Object data) {
        // Only onPageFinished is handled here; every message, including this one, is still passed
        // on to the parent.
        if ("onPageFinished".equals(id)) {
            strData = data.toString();
            // INVISIBLE rather than GONE keeps the button's space in the title bar while it is
            // hidden.
            imb_share.setVisibility(weChatShareDialog.canShare(strData) ? View.VISIBLE : View.INVISIBLE);
        }
        return super.onMessage(id, data);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;
        // The back press acts only on ACTION_DOWN, and the ACTION_UP is consumed too, so the
        // parent never sees either and one press steps back only once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            handleBack();
            handled = true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            handled = true;
        }
        return handled || super.dispatchKeyEvent(event);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case (R.id.imb_share):
                // Shares the data from the most recent onPageFinished.
                shareDialog(strData);
                break;
            case R.id.btn_back:
                handleBack();
                break;
            default:
                break;
        }
    }

    private void shareDialog(String strData) {
        weChatShareDialog.show();
        weChatShareDialog.getShareInfo(strData);
    }
}
