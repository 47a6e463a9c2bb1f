/*
 * Hosts a local web page for one message target, chosen by intent extras, inside the frame layout,
 * with back and share buttons. initPage builds the page URL and loads it. When the page reports
 * onPageFinished, its data decides whether the share button shows and is kept for the share
 * dialog. processBack is reached from the toolbar button and the hardware Back key. It walks the
 * web history first and leaves only when none is left, starting the main screen first if the
 * activity came from a notification.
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
import conn.owner.yi_qizhuang.util.SPUtils;
import conn.owner.yi_qizhuang.view.ShareDialog;

public class MessageDetailActivity extends BaseNotificationActivity implements View.OnClickListener {

	
	private ImageButton backBtn;
	private TextView title_tv;
	private FrameLayout fl;
	private String proid;
	private String taskType;
	private String taskId;
	private boolean fromNotice;
	private ImageButton imMore;
	private ShareDialog weChatShareDialog;
	private String strData="";
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		fromNotice = getIntent().getBooleanExtra("fromNotice",false);
		proid = getIntent().getStringExtra("projectId");
		taskId = getIntent().getStringExtra("taskId");
		taskType = getIntent().getStringExtra("taskType");
		setContentView(R.layout.test_view);
		fl = (FrameLayout)findViewById(R.id.frameLayout);
		backBtn = (ImageButton)findViewById(R.id.btn_back);
		title_tv = (TextView)findViewById(R.id.title_tv);
		
		imMore = (ImageButton) findViewById(R.id.imb_share);
		imMore.setOnClickListener(this);
		title_tv.setText("消息");
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 返回上一个界面
				processBack();
			}
		});
		fl.addView(appView.getView());
		weChatShareDialog = new ShareDialog(this);
		weChatShareDialog.setCanceledOnTouchOutside(true);

		initPage();
	}
	

	

	private void initPage(){
		String urlToLoad;
		// The route depends on taskType: "0" opens the project page for projectId, "1" the
		// material detail for taskId, and any other value the task detail for taskId. A true
		// versionPage preference loads from the files directory instead of bundled assets. The
		// taskType extra must be present, because equals is called on it.
		if (taskType.equals("0")){
			if((Boolean)SPUtils.get(MessageDetailActivity.this, "versionPage",false)){
				urlToLoad = "file:///"+MessageDetailActivity.this.getFilesDir()+"/app/index.html#/project/"+ proid;
			}else{
				urlToLoad = "file:///android_asset/app/index.html#/project/"+ proid;
			}
		}
		else if(taskType.equals("1")){
			if((Boolean)SPUtils.get(MessageDetailActivity.this, "versionPage",false)){
				urlToLoad = "file:///"+MessageDetailActivity.this.getFilesDir()+"/app/index.html#/material/detail/" + taskId;
			}else {
				urlToLoad = "file:///android_asset/app/index.html#/material/detail/" + taskId;
			}
		}else{
			if((Boolean)SPUtils.get(MessageDetailActivity.this, "versionPage",false)){
				urlToLoad = "file:///"+MessageDetailActivity.this.getFilesDir()+"/app/index.html#/task/detail/" + taskId;
			}else {
				urlToLoad = "file:///android_asset/app/index.html#/task/detail/" + taskId;
			}
		}
		super.loadUrl(urlToLoad);
	}
	
		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			boolean ret = false;
			// processBack runs on key down. The matching key up is also consumed, so neither Back
			// event reaches super; all other keys pass through.
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN) {
				processBack();
				ret = true;
			}else if(event.getKeyCode() == KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_UP){
				ret = true;
			}
			return ret || super.dispatchKeyEvent(event);
		}

	@Override
	public Object onMessage(String id, Object data) {
		if("onPageFinished".equals(id)){
			// The finished page's data is kept for the share dialog and also decides whether the
			// share button is shown.
			strData = data.toString();
			if (weChatShareDialog.canShare(strData)) {
				imMore.setVisibility(View.VISIBLE);
			}else{
				imMore.setVisibility(View.INVISIBLE);
			}
		}
		return super.onMessage(id, data);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imb_share:
			// 分享
			weChatShareDialog.show();
			// The dialog is shown first and then filled with the data from the last finished page.
			weChatShareDialog.getShareInfo(strData);
			break;

		default:
			break;
		}
	}

	private void processBack(){

		if (appView.canGoBack()) {
				appView.backHistory();
			} else {
				// 返回上一个界面
			if(fromNotice){
				Intent i=new Intent(this,MainNewActivity.class);
				i.putExtra("personId",((MainownerApplication)getApplication()).getId());
				startActivity(i);
			}
				ActivityManager.getActivityManager().closeActivity(this);
			}
	}


}
