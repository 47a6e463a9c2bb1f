/*
 * Full-screen viewer for either a single photo or a web page. When the intent has a non-empty
 * imgId, an ImageView filling the frame loads the photo from Constant.IMG_URL with a photoId
 * query. Otherwise the Cordova web view fills the frame and loads the url extra, rewritten to the
 * bundled index.html when it has a hash route. The title bar is hidden in both cases. Back closes
 * the photo at once, but on a web page it first steps back through history.
 */
package conn.owner.yi_qizhuang.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import conn.owner.yi_qizhuang.R;
import conn.owner.yi_qizhuang.util.BitmapUtil;
import conn.owner.yi_qizhuang.util.Constant;

public class GalleryActivity extends BaseCordovaActivity {
    private String imgid = "";
    private String url = "";

    private FrameLayout fl;

    ImageView gallery_img;
    private RelativeLayout titleBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.test_view);

        imgid = getIntent().getStringExtra("imgId");
        url = getIntent().getStringExtra("url");

        fl = (FrameLayout) findViewById(R.id.frameLayout);
        titleBar = (RelativeLayout) findViewById(R.id.title_bar);
        titleBar.setVisibility(View.GONE);

        // imgId decides the mode here and again in dispatchKeyEvent, so both must test it the same
        // way.
        if (!TextUtils.isEmpty(imgid)) {
            gallery_img = new ImageView(this);
            gallery_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            gallery_img.setLayoutParams(params);
            fl.addView(gallery_img);

            ImageLoader.getInstance().displayImage(Constant.IMG_URL + "photoId=" + imgid, gallery_img,
                    BitmapUtil.getIconOption());
        } else {
            fl.addView(appView.getView());

            try {
                loadUrl(translateUrl(url));
            } catch (Exception e) {
                // a missing or malformed url leaves the page blank
            }
        }
    }

    private String translateUrl(String url) {
        if (url.contains("#"))
            return "file:///android_asset/app/index.html" + url.substring(url.indexOf('#'));
        return url;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;
        // Both ACTION_DOWN and ACTION_UP of back are consumed, and only ACTION_DOWN acts, so one
        // press closes the screen or goes back once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (TextUtils.isEmpty(imgid)) {
                if (!appView.canGoBack()) {
                    ActivityManager.getActivityManager().closeActivity(this);
                } else {
                    appView.backHistory();
                }
            } else {
                ActivityManager.getActivityManager().closeActivity(this);
            }
            handled = true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            handled = true;
        }
        return handled || super.dispatchKeyEvent(event);

    }
}
