/*
 * Confirmation dialog with a title, a message and confirm and cancel buttons. The caller passes
 * either listener, or null. Both buttons route through one internal listener, which runs the
 * matching callback and then dismisses.
 */
package conn.owner.yi_qizhuang.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import conn.owner.yi_qizhuang.R;

public class ConfirmDialog extends AlertDialog {
	private Context mContext;
	private View.OnClickListener mOkClickListener;
	private View.OnClickListener mCancelClickListener;
	private String mMessage;
	private String mTitle;
	private TextView tvTitle;
	private TextView tvMessage;
	private TextView tvCancel;
	private TextView tvConfirm;

	public ConfirmDialog(Context context, String title, String msg,
			View.OnClickListener onOkClickListener,
			View.OnClickListener onCancelClickListener) {
		super(context);
		this.mTitle = title;
		this.mMessage = msg;
		this.mContext = context;
		this.mOkClickListener = onOkClickListener;
		this.mCancelClickListener = onCancelClickListener;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViewById, or the lookups return null.
		setContentView(R.layout.comfirm_dialog_view);
		this.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		tvTitle = (TextView) findViewById(R.id.comfirm_dialog_title);
		tvMessage = (TextView) findViewById(R.id.comfirm_dialog_msg);
		tvCancel = (TextView) findViewById(R.id.comfirm_dialog_cancel);
		tvConfirm = (TextView) findViewById(R.id.comfirm_dialog_comfirm);
		tvConfirm.setOnClickListener(clickListener);
		tvCancel.setOnClickListener(clickListener);
		// An empty or null title or message leaves the text defined in the layout unchanged.
		if (!TextUtils.isEmpty(mTitle))
			tvTitle.setText(mTitle);
		if (!TextUtils.isEmpty(mMessage))
			tvMessage.setText(mMessage);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.comfirm_dialog_comfirm:
				if (mOkClickListener != null)
					mOkClickListener.onClick(v);
				break;
			case R.id.comfirm_dialog_cancel:
				if (mCancelClickListener != null)
					mCancelClickListener.onClick(v);
				break;
			}
			// Dismissal follows every click, after the callback, and happens even when that
			// callback is null.
			ConfirmDialog.this.dismiss();
		}
	};
}
