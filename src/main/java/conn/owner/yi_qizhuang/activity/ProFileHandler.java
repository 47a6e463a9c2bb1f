/*
 * On any message, reloads the project page of a ProFileActivity. The page comes from the app's
 * files directory when the versionPage preference is true, and from bundled assets otherwise.
 */
package conn.owner.yi_qizhuang.activity;

import android.os.Handler;
import android.os.Message;

import conn.owner.yi_qizhuang.util.SPUtils;

class ProFileHandler extends Handler {
	final ProFileActivity activity;

	ProFileHandler(ProFileActivity activity){
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if((Boolean)SPUtils.get(activity, "versionPage",false)){
			activity.loadUrl("file:///"+activity.getFilesDir()+"/app/index.html#/project/"+ activity.getProid());
		}else{
			activity.loadUrl("file:///android_asset/app/index.html#/project/"+ activity.getProid());
		}
	}

}
