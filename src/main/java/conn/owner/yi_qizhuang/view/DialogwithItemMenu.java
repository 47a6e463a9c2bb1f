/*
 * Full-screen transparent dialog that lists the given item names as tappable rows, with a cancel
 * button. onCreate runs initData, findView and initView in that order, because addItem needs the
 * size values and the container. Tapping a row passes its position to the DialogInterface listener
 * and closes the dialog. Cancel only closes it.
 */
package conn.owner.yi_qizhuang.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import conn.owner.yi_qizhuang.R;

public class DialogwithItemMenu extends AlertDialog {
	private Context mContext;
	private LinearLayout itemsContainer;
	private String[] mItemNames;
	private DialogInterface.OnClickListener mListener;
	private float textSize;
	private int itemHeight;
	private TextView tvCancel;

	public DialogwithItemMenu(Context context, String[] items,
			DialogInterface.OnClickListener listener) {
		super(context);
		this.mContext = context;
		this.mItemNames = items;
		this.mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window dialogWindow = this.getWindow();
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(params);
		dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.item_dialog_layout);
		initData();
		findView();
		initView();
	}

	private void initData() {
		// TextView.setTextSize(float) reads this as scaled pixels (sp).
		textSize = 18;
		// getDimensionPixelOffset converts the dimension to whole pixels for the row height.
		itemHeight = mContext.getResources().getDimensionPixelOffset(
				R.dimen.items_dialog_item_height);
	}

	private void findView() {
		tvCancel = (TextView) findViewById(R.id.items_dialog_cancel);
		itemsContainer = (LinearLayout) findViewById(R.id.items_dialog_items_layout);
	}

	private void initView() {
		// An empty array adds no rows, leaving only the cancel button.
		for (int i = 0; i < mItemNames.length; i++) {
			addItem(i);
			// Separators go only between rows: 3 items give item, line, item, line, item, so 2
			// lines.
			if (i != mItemNames.length - 1) {
				addSeparatorLine();
			}
		}
		tvCancel.setOnClickListener(cancelListener);
	}

	private void addSeparatorLine() {
		View view = new View(mContext);
		view.setBackgroundColor(mContext.getResources().getColor(R.color.line));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT, 1);
		itemsContainer.addView(view, lp);
	}

	private void addItem(int i) {
		TextView item = new TextView(mContext);
		item.setTextSize(textSize);
		item.setTextColor(mContext.getResources().getColor(R.color.word_color));
		item.setText(mItemNames[i]);
		item.setBackgroundResource(R.color.white);
		item.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
				itemHeight);
		itemsContainer.addView(item, lp);
		// The tag holds the row's index, which itemListener reads back as the selected position.
		item.setTag(i);
		item.setOnClickListener(itemListener);
	}

	private View.OnClickListener itemListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int index = (Integer) v.getTag();
			if (mListener != null)
				mListener.onClick(null, index);
			DialogwithItemMenu.this.dismiss();
		}
	};
	/**
	 * Cancel closes the dialog without calling mListener.
	 */
	private View.OnClickListener cancelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			DialogwithItemMenu.this.dismiss();
		}
	};
}
