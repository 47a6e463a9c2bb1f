/*
 * Popup menu with two clickable rows that share the caller's listener. It is sized to its content
 * and focusable. Touches that reach the root view close the popup when the finger lifts below the
 * top of pop_layout.
 */
package conn.owner.yi_qizhuang.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import conn.owner.yi_qizhuang.R;

/**
 * 自定义的PopupWindow
 */
public class MorePopupWindow extends PopupWindow {

	private View mMenuView;
	private RelativeLayout relaB;
	private RelativeLayout relaA;

	public MorePopupWindow(Context context, View.OnClickListener itemsOnClick) {
		super();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.more_popupwindow, null);
		relaB = (RelativeLayout) mMenuView.findViewById(R.id.bac_b);
		relaA = (RelativeLayout) mMenuView.findViewById(R.id.bac_a);

		// Both rows share one listener, so the caller tells them apart by view id (bac_a or
		// bac_b).
		relaB.setOnClickListener(itemsOnClick);
		relaA.setOnClickListener(itemsOnClick);

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可获得焦点
		this.setFocusable(true);
		// 抬起时触点低于pop_layout顶部则关闭弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The touch y is in the root view's coordinates and is compared with pop_layout's
				// top offset.
				int top = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y > top) {
						dismiss();
					}
				}
				// Returning true consumes each touch that reaches the root, including ACTION_DOWN,
				// so the later ACTION_UP of that gesture is delivered here.
				return true;
			}
		});

	}
}
