/*
 * Shows a person's profile page from the local web app. When the shown id matches the stored
 * personId, it opens the owner view instead. Each onResume clears the web view's cache and history
 * and reloads the page, unless the resumeActivity preference is set; then the flag is reset and
 * the current page stays. Back navigation steps through web history before closing. The toolbar
 * button closes only when opened from the map, while the hardware Back key always closes once the
 * history is empty.
 */
package conn.owner.yi_qizhuang.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import conn.owner.yi_qizhuang.R;
import conn.owner.yi_qizhuang.util.L;
import conn.owner.yi_qizhuang.util.SPUtils;

public class PersonActivity extends BaseCordovaActivity {

	private ImageButton backBtn;
	private TextView title_tv;
	private FrameLayout fl;
	private String perid = "";
	private String mName = "";
	private long temptime = 0;
	private String urls = "";
	private boolean isFromMap = false;
	/**
	 * On any message, loads the same page that onResume would pick, using the same versionPage and
	 * own-profile checks.
	 */
	private Handler mhandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if((Boolean)SPUtils.get(PersonActivity.this, "versionPage",false)){
				// The stored id is turned into a string before comparing, so a stored non-string
				// value still matches as text. The personId extra must be present, since equals is
				// called on it.
				if(perid.equals(String.valueOf(SPUtils.get(PersonActivity.this, "personId", "")))){
					PersonActivity.this.loadUrl("file:///"+PersonActivity.this.getFilesDir()+"/app/index.html#/person/index?pl_user=owner&personId="
							+ perid);
				}else {
					PersonActivity.this.loadUrl("file:///"+PersonActivity.this.getFilesDir()+"/app/index.html#/person/" + perid);
				}
			}else {
				if (perid.equals(String.valueOf(SPUtils.get(PersonActivity.this, "personId", "")))) {
					PersonActivity.this.loadUrl("file:///android_asset/app/index.html#/person/index?pl_user=owner&personId=" + perid);
				} else {
					PersonActivity.this.loadUrl("file:///android_asset/app/index.html#/person/" + perid);
				}
			}
		}
		
	};

	/**
	 * The positive button closes this activity and then ends the whole process with
	 * System.exit(0). Other buttons do nothing.
	 */
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch(which){
				case DialogInterface.BUTTON_POSITIVE:
					ActivityManager.getActivityManager().closeActivity(PersonActivity.this);
					System.exit(0);
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		perid = getIntent().getStringExtra("personId");
		mName = getIntent().getStringExtra("name");
		isFromMap = getIntent().getBooleanExtra("fromMap", false);
		setContentView(R.layout.test_view);
		fl = (FrameLayout)findViewById(R.id.frameLayout);
		backBtn = (ImageButton)findViewById(R.id.btn_back);
		title_tv = (TextView)findViewById(R.id.title_tv);
		title_tv.setText(mName);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (appView.canGoBack()) {
					appView.backHistory();
				} else {
					// 返回上一个界面
					if(isFromMap){
						ActivityManager.getActivityManager().closeActivity(PersonActivity.this);
					}
				}
			}
		});
		fl.addView(appView.getView());
	}
	
	
	@Override
	protected void onResume() {
		// The resumeActivity flag skips the reload once: it is reset here, so the next resume
		// reloads as usual.
		if((Boolean)SPUtils.get(this,"resumeActivity",false)){
			SPUtils.put(this,"resumeActivity",false);
			super.onResume();
		}else{
			// History is cleared before the new load, so backHistory cannot return to pages from
			// an earlier visit.
			appView.clearCache();
			appView.clearHistory();
				if((Boolean)SPUtils.get(this, "versionPage",false)){
					if(perid.equals(String.valueOf(SPUtils.get(this, "personId", "")))){
						super.loadUrl("file:///"+getFilesDir()+"/app/index.html#/person/index?pl_user=owner&personId="+ perid);
						L.e("file:///"+getFilesDir()+"/app/index.html#/person/index?personId="+ perid);
					}else{
						super.loadUrl("file:///"+getFilesDir()+"/app/index.html#/person/" + perid);
						L.e("file:///"+getFilesDir()+"/app/index.html#/person/"+ perid);
					}
				}else {
					if (perid.equals(String.valueOf(SPUtils.get(this, "personId", "")))) {
						super.loadUrl("file:///android_asset/app/index.html#/person/index?pl_user=owner&personId=" + perid);
						L.e("file:///android_asset/app/index.html#/person/index?pl_user=owner&personId=" + perid);
					} else {
						super.loadUrl("file:///android_asset/app/index.html#/person/" + perid);
						L.e("file:///android_asset/app/index.html#/person/" + perid);
					}
				}
			super.onResume();
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN) {
			// The activity closes only when the web view has no page to go back to.
			if (!appView.canGoBack()) {
				// 返回上一个界面
				ActivityManager.getActivityManager().closeActivity(this);
			} else {
				appView.backHistory();
			}
			ret = true;
		}else if(event.getKeyCode() == KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_UP){
			ret = true;
		}
		return ret || super.dispatchKeyEvent(event);
	}

	
}
