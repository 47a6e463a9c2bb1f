/*
 * Launch screen that runs a two-stage update check on every resume, then hands off to the guide
 * screen. The server reply's appVersion is compared with the installed versionName, and any
 * difference offers an app update. A match compares the server's versionNumber with a web version
 * kept in preferences, and a mismatch starts DownloadService to fetch it. versionHandler stores
 * newWebVersion and downloadUrl for startDownloadServer to read. All navigation goes through
 * mHandler messages, and mBroadcastReceiver feeds download progress into the progress dialog and
 * moves on to the guide screen when told to.
 */
package conn.owner.yi_qizhuang.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;

import conn.owner.yi_qizhuang.Manifest;
import conn.owner.yi_qizhuang.R;
import conn.owner.yi_qizhuang.api.YiQiZhuangApi;
import conn.owner.yi_qizhuang.server.DownloadService;
import conn.owner.yi_qizhuang.util.Constant;
import conn.owner.yi_qizhuang.util.DialogHelp;
import conn.owner.yi_qizhuang.util.L;
import conn.owner.yi_qizhuang.util.NetWorkUtils;
import conn.owner.yi_qizhuang.util.ProgressBarDialog;
import conn.owner.yi_qizhuang.util.SPUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexActivity extends BaseActivity {
	/**
	 * What codes for mHandler; the three values only need to differ from each other.
	 */
	private static final int LOAD_PAGE = 1000;
	private static final int START_DOWNLOAD = 1001;
	private static final int DIALOG_NEW_APK = 1002;
	private ProgressBarDialog barDialog;
	/**
	 * Set by versionHandler from the server reply and read later by startDownloadServer; they stay
	 * empty until a reply has been parsed.
	 */
	private String newWebVersion = "";
	private String downloadUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_index);
		// Registered once per instance here and paired with the unregister in onDestroy.
		registerBroadcastReceiver();
		barDialog = new ProgressBarDialog(IndexActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Running the check on every resume means that coming back from the network settings
		// screen starts it again.
		getVersion();
	}

	private void getVersion() {
		if (NetWorkUtils.isConnected(this)) {
			YiQiZhuangApi.checkVersion(versionHandler);
		} else {
			// When offline, only a dialog is shown; its confirm action opens the system network
			// settings and nothing else happens until the next resume.
			DialogHelp.getConfirmDialog(this, null,
					getString(R.string.network_setting),
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							NetWorkUtils.openSetting(IndexActivity.this);
						}
					}, null).show();
		}

	}

	private JsonHttpResponseHandler versionHandler = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			L.d(response.toString());
			try {
				// optString returns an empty string when appVersion is absent, while getString
				// throws when versionNumber or url is absent; the catch below only logs, so the
				// screen then stays put.
				String newApkVersion = response.optString("appVersion");
				newWebVersion = response.getString("versionNumber");
				downloadUrl = response.getString("url");
				String currentApkVersion = getApkVersion();
				// For example, an installed "1.2" against a server "1.3" posts the update dialog;
				// "1.3" against "1.3" goes on to the web-version check.
				if (!currentApkVersion.equals(newApkVersion)) {
					mHandler.sendEmptyMessage(DIALOG_NEW_APK);
				} else {
					checktoUpdateWeb(newWebVersion);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			super.onFailure(e, errorResponse);
			Toast.makeText(IndexActivity.this, "失败了", Toast.LENGTH_SHORT).show();
		}
	};

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Opens GuideActivity and closes this activity through ActivityManager.
			case LOAD_PAGE:
				Intent intent = new Intent(IndexActivity.this,
						GuideActivity.class);
				startActivity(intent);
				ActivityManager.getActivityManager().closeActivity(
						IndexActivity.this);
				break;
			case START_DOWNLOAD:
				startDownloadServer();
				break;
			case DIALOG_NEW_APK:
				// Confirming goes to the update page; cancelling skips the web-version check and
				// goes straight to the guide.
				DialogHelp.getConfirmDialog(IndexActivity.this, null,
						"发现新的APP版本，是否要更新？", updateListener, cancelUpdateListener)
						.show();
			}
		};
	};

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only ACTION_NAME and ACTION_PROGRESS are registered, so every other intent here is a
			// progress update.
			if (action.equals(Constant.ACTION_NAME)) {
				Intent guideIntent = new Intent(IndexActivity.this,
						GuideActivity.class);
				startActivity(guideIntent);
				ActivityManager.getActivityManager().closeActivity(
						IndexActivity.this);
			} else {
				String currentProgress = intent.getStringExtra("currentProgress");
				String totalSize = intent.getStringExtra("totalSize");
				// Progress and total arrive as string extras and are parsed to doubles, e.g. "512"
				// of "2048".
				barDialog.setDProgress(Double.valueOf(currentProgress));
				barDialog.setDMax(Double.valueOf(totalSize));
			}

		}
	};
	private View.OnClickListener cancelUpdateListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Posts LOAD_PAGE at once, without the 1500 ms delay used elsewhere.
			mHandler.sendEmptyMessage(LOAD_PAGE);

		}
	};
	private View.OnClickListener updateListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Uri uri = Uri
					.parse("http://a.app.qq.com/o/simple.jsp?pkgname=conn.owner.yi_qizhuang");
			// Opens the app's store page in whatever handles ACTION_VIEW, then exits the whole app
			// through ActivityManager.
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			ActivityManager.getActivityManager().exitApp(
					IndexActivity.this);
		}
	};

	private String getCurrentWebVersionCode() {

		String code = "";
		// The first call stores "1.0.0", so later calls read that value until something else
		// writes a newer one.
		if (SPUtils.contains(this, "versionCode")) {
			code = (String) SPUtils.get(this, "versionCode", "");
		} else {
			code = "1.0.0";
			SPUtils.put(this, "versionCode", code);
		}

		return code;
	}

	private String getApkVersion() {
		String code = "";
		PackageInfo info;
		try {
			// Flags 0 is enough, since only versionName is read; on lookup failure "" is returned,
			// which differs from any non-empty server appVersion.
			info = this.getPackageManager().getPackageInfo(getPackageName(), 0);
			code = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return code;
	}

	private void startDownloadServer() {
		// On a network reported as "2G" the download is skipped and the guide opens after 1500 ms.
		if (!NetWorkUtils.GetNetworkType(this).equals("2G")) {
			barDialog.show();

			final Intent intent = new Intent(this, DownloadService.class);
			// DownloadService reads these extras: "code" carries the new web version and "url"
			// where to fetch it.
			intent.putExtra("code", newWebVersion);
			intent.putExtra("url", downloadUrl);
			intent.setAction("ACTION_START");
			startService(intent);
		} else {
			mHandler.sendEmptyMessageDelayed(LOAD_PAGE, 1500);
		}

	}

	/**
	 * 注册广播接收器
	 * */
	public void registerBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constant.ACTION_NAME);
		myIntentFilter.addAction(Constant.ACTION_PROGRESS);
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter, Manifest.permission.JPUSH_MESSAGE, null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销广播
		unregisterReceiver(mBroadcastReceiver);

	}

	/*
	 * 判断网页是否需要更新
	 */
	private void checktoUpdateWeb(String newWebVersion) {
		String currentVersionCode = getCurrentWebVersionCode();
		// A stored "1.0.0" against a server "1.0.0" opens the guide after 1500 ms; against "1.0.1"
		// it starts the download.
		if (currentVersionCode.equals(newWebVersion)) {
			mHandler.sendEmptyMessageDelayed(LOAD_PAGE, 1500);
		} else {
			mHandler.sendEmptyMessage(START_DOWNLOAD);
		}
	}

}
