/*
 * Loading dialog with an animated icon and a message. The view is inflated and the animation
 * started in the constructor, so the text can be set before the dialog is shown. onCreate installs
 * that prebuilt view on a transparent background.
 */
package conn.owner.yi_qizhuang.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import conn.owner.yi_qizhuang.R;

public class LoadingDialog extends AlertDialog {
	Context mContext;
	View view;// 需要用到的view
	String strMsg;// 提示消息，外部传入的
	ImageView spaceshipImage;// loading
								// 的图标。
	TextView tvMsg;// 提示文字[加载中。。。]

	public LoadingDialog(Context context, String msg) {
		super(context);
		this.mContext = context;
		this.strMsg = msg;
		// Inflating here, not in onCreate, means tvMsg exists right after construction, so
		// setMessage works before show().
		view = LayoutInflater.from(mContext).inflate(R.layout.loading_dialog,
				null);
		spaceshipImage = (ImageView) view.findViewById(R.id.img);
		tvMsg = (TextView) view.findViewById(R.id.tipTextView);// 提示文字
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				mContext, R.anim.loading_animotion);
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		tvMsg.setText(strMsg);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		setContentView(view);
	}

	@Override
	public void setMessage(CharSequence message) {
		tvMsg.setText(message);
	}
}
