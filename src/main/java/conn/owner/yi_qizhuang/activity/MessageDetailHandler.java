/*
 * A Handler tied to one MessageDetailActivity. It keeps the reference but ignores every message it
 * receives.
 */
package conn.owner.yi_qizhuang.activity;

import android.os.Handler;
import android.os.Message;

class MessageDetailHandler extends Handler {
	final MessageDetailActivity activity;

	MessageDetailHandler(MessageDetailActivity activity){
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
	}

}
